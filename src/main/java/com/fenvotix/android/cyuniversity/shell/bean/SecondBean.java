/*
 * Plain serializable record that Gson fills from each entry of the daily.json array.
 */
package com.fenvotix.android.cyuniversity.shell.bean;

import java.io.Serializable;

public class SecondBean implements Serializable {
    public String typeName;
    public String name;
    public String meaning;
    public String provenance;
    public String pic;
}
