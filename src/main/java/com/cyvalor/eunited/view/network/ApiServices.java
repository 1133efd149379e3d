/*
 * Declares the Retrofit contract for the e-paper backend. Each method pairs an HTTP verb and a
 * path with the parameters to send, and returns a Call that the caller executes or enqueues to get
 * the body converted into the named response model. Every path starts with '/', so it resolves
 * from the host root of the base URL and drops any path part the base URL has. Most calls also
 * carry the same four descriptors (deviceType, deviceOS, storeType, appVersion), so callers repeat
 * those values on each request. The form-encoded POSTs put only their @Field arguments in the
 * request body, while every @Query argument still goes into the URL.
 */
package com.cyvalor.eunited.view.network;

import com.cyvalor.eunited.models.ChangePasswordResponse;
import com.cyvalor.eunited.models.EditProfileResponse;
import com.cyvalor.eunited.models.baseconfig.UrlBaseConfigResponse;
import com.cyvalor.eunited.models.dashBoardResponse.DashboardResponse;
import com.cyvalor.eunited.models.epaper.EpaperListResponse;
import com.cyvalor.eunited.models.favorites.FavoriteResponse;
import com.cyvalor.eunited.models.favorites.GetFavoritesResponse;
import com.cyvalor.eunited.models.general.GeneralResponse;
import com.cyvalor.eunited.models.profile.device.DeviceCheckResponse;
import com.cyvalor.eunited.models.profile.forgetpassword.ForgotPasswordResponse;
import com.cyvalor.eunited.models.profile.login.ProfileLoginResponse;
import com.cyvalor.eunited.models.profile.register.ProfileRegistrationResponse;
import com.cyvalor.eunited.models.purchasetoken.PurchaseTokenResponse;
import com.cyvalor.eunited.models.search.SearchCategoryResponse;
import com.cyvalor.eunited.models.search.results.SearchResultsResponse;
import com.cyvalor.eunited.models.share.ShareResponse;
import com.cyvalor.eunited.models.socialshare.SocialShareResponse;
import com.cyvalor.eunited.models.token.UserTokenResponse;
import com.cyvalor.eunited.models.uploadProfileImage.UploadProfileImageResponse;

import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface representing all the required APIs for E-united.
 */

public interface ApiServices {

    /**
     * Only the password travels in the form body; email, names, address, promo and the social ids
     * are query parameters. Because pass, fname and lname are marked encoded, Retrofit sends them
     * exactly as given, so the caller must percent-encode characters such as '&' or a space first.
     */
    @FormUrlEncoded
    @POST("/epaper/e-commerce/api_v3/register.php")
    Call<ProfileRegistrationResponse> registerUser(@Query("email") String email,@Field(encoded = true, value = "pass") String password,@Query(encoded = true, value = "fname") String firstName,@Query(encoded = true, value = "lname") String lastname,@Query("deviceid") String deviceid,@Query("address1") String address1,@Query("address2") String address2,@Query("phone") String phone,@Query("postcode") String postcode,@Query("city") String city,@Query("state") String state,@Query("promo") String promo,@Query("services") String services,@Query("fbid") String fbid,@Query("googleid") String googleId, @Query("deviceType")String device_type, @Query("deviceOS")String device_os, @Query("storeType")String store_type, @Query("appVersion") String appVersion);

    /**
     * Uses the same split as registration: the already-encoded password goes in the form body
     * under the key password, and the rest goes in the query string. The device id key here is
     * device_id, not deviceid as in the other calls.
     */
    @FormUrlEncoded
    @POST("/epaper/e-commerce/api_v3/login.php")
    Call<ProfileLoginResponse> loginUser(@Query("email") String email,@Field(encoded = true, value = "password") String password,@Query("device_id") String deviceid,@Query("fbid") String fbid,@Query("googleid") String googleId, @Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * This is a GET, so the password is sent in the URL together with the customer and device ids,
     * and encoded means the caller supplies it already percent-encoded.
     */
    @GET("/epaper/e-commerce/api_v3/logout.php")
    Call<GeneralResponse> logoutUser(@Query("email") String email,@Query(encoded = true, value = "password") String password,@Query("custid") String userId,@Query("deviceid") String deviceId, @Query("deviceType")String device_type, @Query("deviceOS")String device_os, @Query("storeType")String store_type, @Query("appVersion") String appVersion);


    /**
     * Sends the customer and device pair with a type value that is passed on unchanged, plus the
     * usual descriptors.
     */
    @GET("/epaper/e-commerce/api_v3/deviceCheck.php")
    Call<DeviceCheckResponse> checkDevice(@Query("custid") String userId,@Query("deviceid") String deviceId,@Query("type") String type, @Query("deviceType")String device_type, @Query("deviceOS")String device_os, @Query("storeType")String store_type, @Query("appVersion") String appVersion);


    /**
     * Takes no arguments because the limit is fixed inside the path, so every call asks for the
     * same number of banners.
     */
    @GET("/epaper/e-commerce/api_v3/dashboard_banner.php?limit=10")
    Call<DashboardResponse> getDashBoard();

    @GET("/epaper/mobimax/mobimax_ver.php?type=store&store_id=104")
    Call<EpaperListResponse> getEpaper(@Query("custid") String userId,@Query("itemdate") String date,@Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * Takes the same parameters and returns the same model as getEpaper, but calls a different
     * script with the same fixed type and store_id.
     */
    @GET("/epaper/mobimax/publication.php?type=store&store_id=104")
    Call<EpaperListResponse> getMainPaper(@Query("custid") String userId,@Query("itemdate") String date,@Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * Returns the same EpaperListResponse model as the two listings above, filtered by type, item
     * date and lot id for the given customer.
     */
    @GET("/epaper/mobimax/mobimax_edi.php")
    Call<EpaperListResponse> getResultsByCategory(@Query("type") String type, @Query("itemdate") String itemDate,@Query("custid") String userId, @Query("lotid") String lotId,@Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    @GET("/epaper/e-commerce/api_v3/fav.php")
    Call<GetFavoritesResponse> getFavourites(@Query("userid") String userId,@Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * Adding and removing both send the magazine id, user id and page, so the caller must pass
     * deleteFavourite the same triple it used here.
     */
    @GET("/epaper/e-commerce/api_v3/addFav.php")
    Call<FavoriteResponse> addFavourite(@Query("magid") String magId, @Query("userid") String userId, @Query("page") String page,@Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    @GET("/epaper/e-commerce/api_v3/delFav.php")
    Call<FavoriteResponse> deleteFavourite(@Query("magid") String magId, @Query("userid") String userId, @Query("page") String page,@Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * Returns the raw OkHttp ResponseBody with no conversion, so the caller reads it and must
     * close it to release the connection.
     */
    @GET("/epaper/e-commerce/api_v3/addDeviceToken.php")
    Call<ResponseBody> addDeviceToken(@Query("devicetoken") String deviceToken, @Query("deviceType")String device_type, @Query("deviceID")String deviceId, @Query("deviceOS")String device_os, @Query("storeType")String store_type, @Query("appVersion") String appVersion);

    /**
     * Unlike addDeviceToken, this sends no deviceOS or device id, only the token and the other
     * three descriptors.
     */
    @GET("/epaper/e-commerce/api_v3/deleteDeviceToken.php")
    Call<EpaperListResponse> deleteDeviceToken(@Query("devicetoken") String deviceToken,@Query("deviceType") String device_type, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * The value passed in the deviceToken parameter is sent under the key id.
     */
    @GET("/epaper/e-commerce/api_v3/subscriptionHistoryList.php")
    Call<EpaperListResponse> getSubscriptionHistory(@Query("id") String deviceToken,@Query("deviceType") String device_type, @Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * The customer id and the photo go in the form body. Because photo is a String, any image data
     * must already be text-encoded by the caller. The query parameters are appended after the
     * trailing '?'.
     */
    @FormUrlEncoded
    @POST("/epaper/mobimax/bucket/uploadProfileImage.php?")
    Call<UploadProfileImageResponse> uploadImage(@Field("custid") String user_id,
                                                 @Field("photo") String photo,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * The old and new passwords go in the form body with encoded set, so the caller supplies them
     * percent-encoded; Retrofit still encodes custid.
     */
    @FormUrlEncoded
    @POST("/epaper/e-commerce/api_v3/changePass.php?")
    Call<ChangePasswordResponse> changePassword(@Field("custid") String user_id,
                                                @Field(encoded = true, value = "oldpass") String oldpass,@Field(encoded = true, value = "newpass") String newpass,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);


    /**
     * First and last names are sent pre-encoded in the form body, while custid is encoded by
     * Retrofit.
     */
    @FormUrlEncoded
    @POST("/epaper/e-commerce/api_v3/editprofile.php?")
    Call<EditProfileResponse> editProfile(@Field("custid") String user_id,
                                          @Field(encoded = true, value = "fname") String fname,@Field(encoded = true, value = "lname") String lname,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    @GET("/epaper/e-commerce/api_v3/forgetPass.php")
    Call<ForgotPasswordResponse> forgotPassword( @Query("email") String email,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * isArticle is a Boolean, so it is sent as true or false. Passing null leaves is_article out
     * of the URL, as Retrofit does for any null query value.
     */
    @GET("/epaper/mobimax/reader/api/shareApi.php?")
    Call<ShareResponse> getShareURL( @Query("mag_id") String mag_id,@Query("cust_id") String cust_id,@Query("mag_sku") String mag_sku,@Query("mag_page") String currentPage,@Query("is_article") Boolean isArticle,@Query("article_id") String articleId,@Query("deviceType") String device_type,@Query("deviceOS") String device_os,@Query("storeType") String store_type,@Query("appVersion") String appVersion);


    /**
     * url is a normal query value, so Retrofit percent-encodes it. For example, a '&' inside it
     * becomes %26 and cannot split the outer query string.
     */
    @GET("/epaper/e-commerce/api_v3/autoRedirect.php")
    Call<EpaperListResponse> autoRedirect(@Query("custid") String user_id, @Query("url") String url,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    @GET("/epaper/e-commerce/api_v3/copycount.php")
    Call<UserTokenResponse> getCurrentUserToken(@Query("custid") String user_id,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * copydate is sent exactly as the caller formats it; no date conversion happens here.
     */
    @GET("/epaper/e-commerce/api_v3/usecopy.php")
    Call<PurchaseTokenResponse> purchaseUsingToken(@Query("custid") String user_id,@Query("copydate") String date,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    @GET("/epaper/e-commerce/api_v3/socialshare.php")
    Call<SocialShareResponse> socialShare(@Query("magid") String magzineId,@Query("page") String page,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * This is one of the few calls without the device descriptors, and its result type comes from
     * the PDF interactive library rather than this app's models.
     */
    @GET("/epaper/e-commerce/api_v3/magazine_details.php?")
    Call<InteractionDetailsResponse> getCurrentEpaperData(@Query("magId") String mag_id);

    /**
     * Only search is marked encoded, so the keyword must arrive percent-encoded, while Retrofit
     * encodes the date range, paging and lot values.
     */
    @GET("/epaper/e-commerce/api_v3/searchmag.php")
    Call<SearchResultsResponse> magazineSearch(@Query(encoded = true, value = "search") String keyword, @Query("searchFrom") String searchFrom, @Query("searchTo") String searchTo, @Query("custid") String userId, @Query("recordfrom") String recordFrom, @Query("recordto") String recordTo, @Query("lotid") String lotId,@Query("deviceType") String device_type,@Query("deviceOS") String device_os, @Query("storeType") String store_type, @Query("appVersion") String appVersion);

    /**
     * The int version is sent as its decimal text; for example, 42 becomes app_version=42.
     */
    @GET("/epaper/e-commerce/api_v3/base_config.php")
    Call<UrlBaseConfigResponse> getBaseConfiguration(@Query("app_version") int version, @Query("app_os") String app);

    @GET("/epaper/e-commerce/api_v3/searchlist.php")
    Call<SearchCategoryResponse> initializeSearchList();




}
