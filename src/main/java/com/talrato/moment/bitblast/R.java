package com.talrato.moment.bitblast;

public final class R {

  public static final class id {

    public static final int bitblast_tag_id = 2131296381;

    private id() { }

  }

  private R() { }
}
