/*
 * Holds the path strings for one animation entry; every path field starts as an empty string and
 * id starts as null. setParent_path ensures the stored parent folder ends with a slash.
 */
package com.selvedex.nativeclass;

public class DbTabAnim {
    private String id;
    private String parent_path="";
    private String anim_path="";
    private String scene_path_list="";
    private String scene_parts_path_list="";
    private String anim_conf_path="";

    public DbTabAnim(){

    }

    public DbTabAnim(String animPath,String scenePathList,String scenePartsPathList,String animConfPath){
    }
    public String getParent_path() {
        return parent_path;
    }

    public void setParent_path(String parent_path) {
        // Appends a slash only when one is missing, for example "anim/a" becomes "anim/a/" and
        // "anim/a/" is kept as is. An empty string becomes "/", and a null argument throws
        // NullPointerException.
        if(parent_path.endsWith("/")){
            this.parent_path = parent_path;
        }else{
            this.parent_path = parent_path+"/";
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnim_path() {
        return anim_path;
    }

    public void setAnim_path(String anim_path) {
        this.anim_path = anim_path;
    }

    public String getScene_path_list() {
        return scene_path_list;
    }

    public void setScene_path_list(String scene_path_list) {
        this.scene_path_list = scene_path_list;
    }

    public String getScene_parts_path_list() {
        return scene_parts_path_list;
    }

    public void setScene_parts_path_list(String scene_parts_path_list) {
        this.scene_parts_path_list = scene_parts_path_list;
    }

    public String getAnim_conf_path() {
        return anim_conf_path;
    }

    public void setAnim_conf_path(String anim_conf_path) {
        this.anim_conf_path = anim_conf_path;
    }
}
