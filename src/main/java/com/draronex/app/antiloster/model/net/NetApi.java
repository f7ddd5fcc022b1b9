/*
 * Holds one lazily built Retrofit service for the app's REST endpoints, grouped into user, app,
 * love-device, friend and group calls. Endpoints typed BaseModel<T> decode the reply straight into
 * a model. Endpoints typed ApiResult return an envelope that the caller must decrypt. The
 * presenters do this with RSAUtil.getRsaJson and the app's private key, then parse a BaseModel
 * with Gson. Every method is a POST and returns an RxJava Observable that sends nothing until
 * subscribed.
 */
package com.draronex.app.antiloster.model.net;

import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.VersionEntity;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app's REST API. Plain requests carry JSON; encrypted ones carry the Base64 RSA text of the
 * JSON and answer an ApiResult whose encrypt field holds the RSA text of the reply.
 */
public class NetApi {

    /**
     * Shared by all callers once built; stays null until the first getNetService call.
     */
    private static NetService sNetService;

    /**
     * Synchronized so two threads arriving together cannot both see null and build two services.
     * The base URL is read only on that first call, so later changes to it have no effect.
     */
    public static synchronized NetService getNetService() {
        if (sNetService == null) {
            sNetService = XApi.get(ApiConstant.API_BASE_URL, NetService.class);
        }
        return sNetService;
    }

    /**
     * Paths are relative to ApiConstant.API_BASE_URL. Methods without a parameter post no body,
     * and the server identifies the caller by other means.
     */
    public interface NetService {

        //用户
        @POST("user/login")
        Observable<BaseModel<LoginEntity>> login(@Body RequestBody body);

        @POST("user/register")
        Observable<BaseModel<LoginEntity>> register(@Body RequestBody body);

        /**
         * Raw BaseModel: only the status fields are typed, and any data in the reply is not mapped
         * to a class.
         */
        @POST("user/verifyCode")
        Observable<BaseModel> getVerifyCode(@Body RequestBody body);

        @POST("user/forgetPwd")
        Observable<BaseModel> forgetPwd(@Body RequestBody body);

        @POST("user/loginOut")
        Observable<BaseModel> loginOut();

        /**
         * From here on, user calls answer ApiResult, so callers encrypt the body and decrypt the
         * envelope as AddFriendPresenter does.
         */
        @POST("user/checkVerifyCode")
        Observable<ApiResult> checkVerifyCode(@Body RequestBody body);

        @POST("user/changePhone")
        Observable<ApiResult> changePhoneNum(@Body RequestBody body);

        @POST("user/changePwd")
        Observable<ApiResult> changePwd(@Body RequestBody body);

        @POST("user/changeInfo")
        Observable<ApiResult> changeUserInfo(@Body RequestBody body);

        /**
         * Multipart request whose single part carries its own form name and file body, built by
         * the caller.
         */
        @Multipart
        @POST("user/changeAvatar")
        Observable<ApiResult> changeAvatar(@Part MultipartBody.Part photo);

        @POST("user/findByPhone")
        Observable<ApiResult> getFriendInfoByPhoneNum(@Body RequestBody body);

        //应用
        @POST("app/checkVersion")
        Observable<BaseModel<VersionEntity>> checkVersion(@Body RequestBody body);

        @POST("app/feedback")
        Observable<ApiResult> commit(@Body RequestBody body);

        /**
         * Takes a whole MultipartBody rather than one part, so the caller assembles every part of
         * the upload.
         */
        @POST("file/upload")
        Observable<ApiResult> uploadFile(@Body MultipartBody body);

        //关爱设备
        @POST("love/list")
        Observable<ApiResult> getLoveList();

        @POST("love/add")
        Observable<ApiResult> addLove(@Body RequestBody body);

        @POST("love/addPhone")
        Observable<ApiResult> addPhone(@Body RequestBody body);

        @POST("love/delete")
        Observable<ApiResult> deleteLove(@Body RequestBody body);

        @POST("love/volume")
        Observable<ApiResult> changeLoveVolume(@Body RequestBody body);

        @POST("love/share")
        Observable<ApiResult> shareLove(@Body RequestBody body);

        @POST("love/mark")
        Observable<ApiResult> changeLoveDeviceMark(@Body RequestBody body);

        @POST("love/nickname")
        Observable<ApiResult> changeLoveNickname(@Body RequestBody body);

        @POST("love/phone")
        Observable<ApiResult> changeLovePhone(@Body RequestBody body);

        @POST("love/sendVoice")
        Observable<ApiResult> sendVoice(@Body RequestBody body);

        @POST("love/voiceList")
        Observable<ApiResult> getVoiceList(@Body RequestBody body);

        //好友
        @POST("friend/list")
        Observable<ApiResult> getFriendList();

        @POST("friend/newList")
        Observable<ApiResult> getNewFriendList(@Body RequestBody body);

        @POST("friend/relation")
        Observable<ApiResult> updateFriendRelation(@Body RequestBody body);

        @POST("friend/mark")
        Observable<ApiResult> changeFriendMark(@Body RequestBody body);

        @POST("friend/contacts")
        Observable<ApiResult> getMobileContactsData(@Body RequestBody body);

        //群组
        @POST("group/list")
        Observable<ApiResult> getGroupList(@Body RequestBody body);

        @POST("group/info")
        Observable<ApiResult> getGroupInfo(@Body RequestBody body);

        @POST("group/exit")
        Observable<ApiResult> exitGroup(@Body RequestBody body);

        @POST("group/mark")
        Observable<ApiResult> changeGroupMark(@Body RequestBody body);

        /**
         * The body holds roomJID plus "members" and "devices" as bracketed list text; see
         * AddGroupPresenter.addMember for how it is built.
         */
        @POST("group/addMember")
        Observable<ApiResult> addGroupMember(@Body RequestBody body);

        /**
         * Same body shape. AddGroupPresenter.deleteMember calls it only for devices and sends
         * members as an empty list, because users are removed by an XMPP kick.
         */
        @POST("group/deleteMember")
        Observable<ApiResult> deleteGroupMember(@Body RequestBody body);
    }
}
