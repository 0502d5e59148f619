// Stand-in for PictureSelector 2.x LocalMedia: one picked item. The platform picker compresses
// nothing, so compressed is false and compressPath null.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String compressPath;
    private boolean compressed;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCompressPath() { return compressPath; }
    public boolean isCompressed() { return compressed; }
}
