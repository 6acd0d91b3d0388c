/*
 * Gson model of the create-conversation answer, reached as
 * getConversationDetail().getConversationId().
 */
package co.classplus.app.data.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to creating a conversation: the new conversation's id.
 */
public class CreateConversationResponse {

    /**
     * The JSON key is data although the field is named conversationDetail; it is null when that
     * key is missing, so check it before asking for the id.
     */
    @SerializedName("data")
    @Expose
    private ConversationDetail conversationDetail;

    public ConversationDetail getConversationDetail() { return conversationDetail; }

    public static class ConversationDetail {

        @SerializedName("conversationId")
        @Expose
        private String conversationId;

        public String getConversationId() { return conversationId; }
    }
}
