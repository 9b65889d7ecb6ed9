/*
 * Builds and sends the two feedback requests through ApiClient and hands the HttpResponse back
 * unchanged. Both requests carry the global sid and the token from SougouLoginCtrl.getToken().
 * fetchFeedbackList sends nothing else, and submitFeedback adds the content and contact text.
 */
package cn.uc.gamesdk.core.account.thirdparty.feedback;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.net.params.FeedbackListParams;
import cn.uc.gamesdk.lib.net.params.FeedbackSubmitParams;

/**
 * 反馈数据接口.
 */
public class FeedbackDataApi {
    private static final String logTag = "FeedbackCtrl";

    public static HttpResponse fetchFeedbackList(){
        FeedbackListParams params = new FeedbackListParams();
        params.setSid(SdkGlobals.sid);
        // The token is read when the request is built, so it reflects the login state at the
        // moment of this call.
        params.setToken(SougouLoginCtrl.getToken());
        SdkLogger.debug(logTag,
                "getFeedbackDataFromServer", "token :***");
        // The first argument picks the server method. The same third argument is passed by both
        // requests in this class.
        return ApiClient.request("account.sogouFeedbackList",params,"core_4.1.4");
    }

    public static HttpResponse submitFeedback(String content,String contact){
        FeedbackSubmitParams params = new FeedbackSubmitParams();

        params.setSid(SdkGlobals.sid);

        params.setToken(SougouLoginCtrl.getToken());

        params.setContact(contact);
        params.setContent(content);
        // sid and token are written masked in this debug line, while contact and content are
        // logged as they were set.
        SdkLogger.debug(logTag,
                "postFeedbackData2Server","sid :*** token :***"
                        +" contact :"
                        + params.getContact() +" content :"
                        + params.getContent()
        );
        return ApiClient.request("account.sogouFeedbackSubmit",params,"core_4.1.4");
    }
}
