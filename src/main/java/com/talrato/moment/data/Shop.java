package com.talrato.moment.data;

import com.talrato.moment.base.ShopService;

/** The older shop as the studio and the shop page read it: its news, under each name they give. */
public class Shop {
  public final ShopService service = new ShopService();
  public final ShopService products = service;
}
