/*
 * Holds two mutable lists, showrooms and visited places, each starting empty.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.google.common.collect.Lists;

import java.util.List;

public class PlaceLists {
    public List<ShowroomInfo> showrooms = Lists.newArrayList();
    public List<VisitedPlace> visitedPlaces = Lists.newArrayList();
}
