/*
 * Gson model that unwraps data into ParticipantsResponse and its participantList of ChatUser
 * entries.
 */
package co.classplus.app.data.model.chatV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a conversation's participants.
 */
public class ParticipantsResponseModel {

    @SerializedName("data")
    @Expose
    private ParticipantsResponse participantsResponse;

    public ParticipantsResponse getParticipantsResponse() { return participantsResponse; }

    public static class ParticipantsResponse {

        /**
         * The list keeps the JSON array's order; it and its wrapper are each null when their key
         * is absent.
         */
        @SerializedName("participantList")
        @Expose
        private ArrayList<ChatUser> participantList;

        public ArrayList<ChatUser> getParticipantList() { return participantList; }
    }
}
