/*
 * Holds a library description, with floor list, floor count, name, text, picture and audio
 * address, filled by Gson from a server response. getLibInfoFromJson looks for the object under
 * "obj" and then "libInfo", and Gson maps its keys onto the field names here.
 */
package net.ixleria.mobilelibrary.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LibInfo implements Serializable {

    private ArrayList<LibFloor> floorList;
    private int floorSum;
    private int id;
    private String libAudio;               //音频url
    private String libConten;          //描述
    private String libName;            //名称
    private String libPicUrl;          //图片地址


    public ArrayList<LibFloor> getFloorList() {
        return floorList;
    }

    public void setFloorList(ArrayList<LibFloor> floorList) {
        this.floorList = floorList;
    }

    public int getFloorSum() {
        return floorSum;
    }

    public void setFloorSum(int floorSum) {
        this.floorSum = floorSum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLibAudio() {
        return libAudio;
    }

    public void setLibAudio(String libAudio) {
        this.libAudio = libAudio;
    }

    public String getLibConten() {
        return libConten;
    }

    public void setLibConten(String libConten) {
        this.libConten = libConten;
    }

    public String getLibName() {
        return libName;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public String getLibPicUrl() {
        return libPicUrl;
    }

    public void setLibPicUrl(String libPicUrl) {
        this.libPicUrl = libPicUrl;
    }

    /**
     * Expects the shape {"obj":{"libInfo":{...}}}. It returns null when either key is missing, or
     * when a JSONException occurs, for example when "obj" is not an object. Errors raised by Gson
     * itself are not caught here.
     */
    public static LibInfo getLibInfoFromJson(String json) {
        JSONObject o = null;
        try {
            o = new JSONObject(json);
            if (o.has("obj")) {
                o = o.getJSONObject("obj");
                if (o.has("libInfo")) {
                    Gson gson = new Gson();
                    // getString returns the JSON text of the nested object, and Gson then parses
                    // that text.
                    return gson.fromJson(o.getString("libInfo"), LibInfo.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
