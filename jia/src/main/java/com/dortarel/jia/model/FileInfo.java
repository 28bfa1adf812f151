/*
 * Holds a shared file's url, name, type, size and custom text. Only build sets the fields, because
 * the constructor is protected and there are no setters.
 */
package com.dortarel.jia.model;

public class FileInfo {

    private String url;
    private String name;
    private String type;
    private int size;
    private String custom;

    /**
     * Stores the arguments as given, nulls included.
     */
    public static FileInfo build(String url, String name, String type, int size, String custom) {
        FileInfo f = new FileInfo();
        f.url = url;
        f.name = name;
        f.type = type;
        f.size = size;
        f.custom = custom;
        return f;
    }

    protected FileInfo() {
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public String getCustom() {
        return custom;
    }
}
