// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// a place near a position (the stand-in reports none).
package com.baidu.location;

public class Poi {
    private final String name;
    private final String tags;

    Poi(String name, String tags) {
        this.name = name;
        this.tags = tags;
    }

    public String getName() { return name; }
    public String getTags() { return tags; }
}
