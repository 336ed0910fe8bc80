/*
 * Gson model of a guide programme with Id, Title and ProgramTypes; Serializable so a serialised
 * EPGEvent can carry it.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Placeholder programs built in code have id -1.
 */
public class EPGProgram implements Serializable {
    @SerializedName("Id")
    public int id;
    @SerializedName("Title")
    public String title;
    @SerializedName("ProgramTypes")
    public ArrayList<String> programTypes;
}
