package tv.galderel.vod.data;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import tv.galderel.vod.data.models.api.ApiApplication;
import tv.galderel.vod.data.models.api.ApiConfig;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.OperatorResult;
import tv.galderel.vod.data.models.api.Page;
import tv.galderel.vod.data.models.api.ParentalControl;
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.data.models.api.ResourceString;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.SetDLResponse;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.data.models.api.Transaction;

public interface DeodApiInterface {

    /**
     * Get API Application definition
     * @return Api Application object
     */
    @GET("api/application")
    Observable<ApiResponse<ApiApplication>> getApiApplication();

    /**
     * Get API configuration
     * @return API Configuration
     */
    @GET("api/config")
    Observable<ApiResponse<ApiConfig>> getAPIConfig();

    /**
     * Get string resources
     * @return String resource list
     */
    @GET("api/resourcestrings")
    Observable<ApiResponse<ArrayList<ResourceString>>> getResourceStrings();

    /**
     * Get access token
     *
     * @param Username             username
     * @param Password             password
     * @param DeviceName           device name
     * @param DeviceFingerprint    device fingerprint
     * @param DeviceOs             type of operating system
     * @param DeviceOsVersion      operating system version
     * @param DeviceModel          device model
     * @param DeviceType           device type
     * @param DeviceVendor         device vendor
     * @return {@link Token} Token object
     */
    @FormUrlEncoded
    @POST("token")
    Observable<ApiResponse<Token>> getToken(@Field("Username") String Username, @Field("Password") String Password, @Field("DeviceName") String DeviceName, @Field("DeviceFingerprint") String DeviceFingerprint, @Field("DeviceOs") String DeviceOs, @Field("DeviceOsVersion") String DeviceOsVersion, @Field("DeviceModel") String DeviceModel, @Field("DeviceType") String DeviceType, @Field("DeviceVendor") String DeviceVendor);

    /**
     * Get access token with a refresh token
     * @param RefreshToken refresh token string
     * @return {@link Token} Token object
     */
    @FormUrlEncoded
    @POST("refreshtoken")
    Observable<ApiResponse<Token>> refreshToken(@Field("RefreshToken") String RefreshToken);

    /**
     * Get access token with a Facebook login token
     * @param AccessToken           Facebook access token
     * @param DeviceName            device name
     * @param DeviceFingerprint     device fingerprint
     * @param DeviceOs              type of operating system
     * @param DeviceOsVersion       operating system version
     * @param DeviceModel           device model
     * @param DeviceType            device type
     * @param DeviceVendor          device vendor
     * @return {@link Token} Token object
     */
    @FormUrlEncoded
    @POST("tokenfacebook")
    Observable<ApiResponse<Token>> tokenFacebook(@Field("AccessToken") String AccessToken, @Field("DeviceName") String DeviceName, @Field("DeviceFingerprint") String DeviceFingerprint, @Field("DeviceOs") String DeviceOs, @Field("DeviceOsVersion") String DeviceOsVersion, @Field("DeviceModel") String DeviceModel, @Field("DeviceType") String DeviceType, @Field("DeviceVendor") String DeviceVendor);

    /**
     * Get access token with a Google login token
     *
     * @param AccessToken Google access token
     * @param DeviceName device name
     * @param DeviceFingerprint device fingerprint
     * @param DeviceOs type of operating system
     * @param DeviceOsVersion operating system version
     * @param DeviceModel device model
     * @param DeviceType  device type
     * @param DeviceVendor device vendor
     * @return {@link Token} Token object
     */
    @FormUrlEncoded
    @POST("tokengoogle")
    Observable<ApiResponse<Token>> tokenGoogle(@Field("AccessToken") String AccessToken, @Field("DeviceName") String DeviceName, @Field("DeviceFingerprint") String DeviceFingerprint, @Field("DeviceOs") String DeviceOs, @Field("DeviceOsVersion") String DeviceOsVersion, @Field("DeviceModel") String DeviceModel, @Field("DeviceType") String DeviceType, @Field("DeviceVendor") String DeviceVendor);

    /* ACCOUNT */

    /**
     * Sign up for a new account
     * @param Name name
     * @param Surname surname
     * @param Email email
     * @param Mobile mobile number
     * @param Username username
     * @param Password password
     * @param Age age
     * @param Gender gender
     * @param AddressLine1 address line1
     * @param AddressLine2 address line2
     * @param CampaignsAccepted campaigns accepted
     * @return Success message
     */
    @FormUrlEncoded
    @POST("api/account/signup")
    Observable<ApiResponse<String>> signup(@Field("Name") String Name, @Field("Surname") String Surname, @Field("Email") String Email, @Field("Mobile") String Mobile, @Field("Username") String Username, @Field("Password") String Password, @Field("Age") String Age, @Field("Gender") String Gender, @Field("AddressLine1") String AddressLine1, @Field("AddressLine2") String AddressLine2, @Field("CampaignsAccepted") Boolean CampaignsAccepted);

    /**
     * Sign up for a new account with a mobile number
     * @param Username username
     * @param Mobile mobile number
     * @param Password password
     * @param CampaignsAccepted campaigns accepted
     * @return Success message
     */
    @FormUrlEncoded
    @POST("api/account/signup")
    Observable<ApiResponse<String>> signupmobile(@Field("Username") String Username,@Field("Mobile") String Mobile, @Field("Password") String Password, @Field("CampaignsAccepted") Boolean CampaignsAccepted);

    /**
     * Log the user in
     *
     * @param Username                      username
     * @param Password                      password
     * @param RememberMe                    is remember me
     * @return Response message
     */
    @FormUrlEncoded
    @POST("api/account/login")
    Observable<ApiResponse<String>> login(@Field("Username") String Username, @Field("Password") String Password, @Field("RememberMe") Boolean RememberMe);

    /**
     * Get current user profile
     * @return {@link Profile} User Profile
     */
    @GET("api/account/profile")
    Observable<ApiResponse<Profile>> getProfile();

    /**
     * Get COBI profile for the user
     * @return COBI profile
     */
    @GET("api/account/cobiprofile")
    Observable<ApiResponse<String>> getCOBIProfile();

    /**
     * Get the subscriptions for the user
     * @return Subscription list
     */
    @GET("api/account/subscriptions")
    Observable<ApiResponse<ArrayList<Subscription>>> getSubscriptions();

    /**
     * Cancel a subscription of the user
     * @param Id ID for Subscription
     * @return Success message
     */
    @POST("api/account/subscriptions/{id}/cancel")
    Observable<ApiResponse<String>> cancelSubscription(@Path("id") Integer Id);

    /**
     * Get parental settings for the user
     * @return Parental control
     */
    @GET("api/account/parentalcontrol")
    Observable<ApiResponse<ParentalControl>> getParentalControl();

    /**
     * Get the parental ratings a user can choose from
     * @return Rating list
     */
    @GET("api/ratings")
    Observable<ApiResponse<ArrayList<Rating>>> getRatings();

    /**
     * Get list of devices used by user
     * @return Device list
     */
    @GET("api/account/devices")
    Observable<ApiResponse<ArrayList<Device>>> getDevices();


    /**
     * Remove device from user's list of devices
     * @param Id ID for Device
     * @return Success message
     */
    @DELETE("api/account/devices/{id}")
    Observable<ApiResponse<String>> removeDevice(@Path("id") Integer Id);

    /**
     * Change device name
     * @param Id ID for Device
     * @param Name device name
     * @return Success message
     */
    @FormUrlEncoded
    @PUT("api/account/devices/{id}")
    Observable<ApiResponse<String>> changeDeviceName(@Path("id") Integer Id, @Field("Name") String Name);

    /**
     * Get transactions
     * @param take The maximum number of results to return
     * @param skip The number of results to skip before returning
     * @return Transaction list
     */
    @GET("api/account/transactions")
    Observable<ApiResponse<ArrayList<Transaction>>> getTransactions(@Query("take") Integer take, @Query("skip") Integer skip);

    /**
     * Get reminders
     * @return Reminder list
     */
    @GET("api/account/reminders")
    Observable<ApiResponse<ArrayList<Reminder>>> getReminders();


    /**
     * Add a reminder
     * @param EventId ID for Event
     * @return String success message
     */
    @FormUrlEncoded
    @POST("api/account/reminders")
    Observable<ApiResponse<String>> addReminder(@Field("EventId") Integer EventId);

    /**
     * Remove a reminder
     * @param Id ID for Reminder
     * @return String success message
     */
    @DELETE("api/account/reminders/{id}")
    Observable<ApiResponse<String>> deleteReminder(@Path("id") Integer Id);

    /**
     * Updates the parental settings and returns the resulting ParentalControl. Fields are
     * form-encoded. Any null argument is left out of the body, and only the non-null ones are
     * sent.
     */
    @FormUrlEncoded
    @PUT("api/account/parentalcontrol")
    Observable<ApiResponse<ParentalControl>> setParentalControl(@Field("ParentalControl") Boolean ParentalControl, @Field("ParentalPin") String ParentalPin, @Field("ParentalRatingId") Integer ParentalRatingId, @Field("ValidatePassword") String ValidatePassword);

    /**
     *
     * @return Page list
     */
    @GET("api/collections/{id}/pages")
    Observable<ApiResponse<ArrayList<Page>>> getPages(@Path("id") String id, @Query("take") int take, @Query("skip") int skip);

    /**
     * Edit user profile
     *
     * @param Username username
     * @param Email email
     * @param Mobile mobile number
     * @return Profile
     */
    @FormUrlEncoded
    @PUT("api/account/profile")
    Observable<ApiResponse<Profile>> editProfile(@Field("Username") String Username, @Field("Email") String Email, @Field("Mobile") String Mobile);

    /**
     * Change user password
     *
     * @param OldPassword        old password for user
     * @param NewPassword        new password for user
     * @param ConfirmNewPassword new password confirmation
     * @return Success message
     */
    @FormUrlEncoded
    @PUT("api/account/password")
    Observable<ApiResponse<String>> changePassword(@Field("OldPassword") String OldPassword, @Field("NewPassword") String NewPassword, @Field("ConfirmNewPassword") String ConfirmNewPassword);


    /**
     * Reset password using a reset password code
     *
     * @param Username           username
     * @param ResetPasswordToken reset password code
     * @param Password           password
     * @param ConfirmPassword    password confirmation
     * @return Success message
     */
    @FormUrlEncoded
    @POST("api/account/resetpassword")
    Observable<ApiResponse<String>> resetPassword(@Field("Username") String Username, @Field("Code") String ResetPasswordToken, @Field("Password") String Password,@Field("ConfirmPassword") String ConfirmPassword);

    /**
     * Inform the backend about the download status of an asset
     *
     * @param Id                         asset id
     * @param DownloadStatusSlug         download status
     * @param VideoRole                  video role
     * @return Download response
     */
    @POST("api/assets/{id}/{downloadStatusSlug}/{videoRole}/downloads")
    Observable<ApiResponse<SetDLResponse>> setDownload(@Path("id") Integer Id, @Path("downloadStatusSlug") String DownloadStatusSlug, @Path("videoRole") String VideoRole);

    /**
     * Inform the backend about a bookmark
     *
     * @param id asset id
     * @param VideoRole video role
     * @param Type bookmark type
     * @param ServiceType service type
     * @param SessionId session id
     * @param SeekTime seek time
     * @param TimeShiftOffSet time shift offset
     * @return Success message
     */
    @FormUrlEncoded
    @POST("api/assets/{id}/{videoRole}/bookmarks")
    Observable<ApiResponse<String>> setBookmark(@Path("id") Integer id, @Path("videoRole") String VideoRole, @Field("Type") String Type, @Field("ServiceType") String ServiceType, @Field("SessionId") String SessionId, @Field("SeekTime") Double SeekTime, @Field("TimeShiftOffset") Double TimeShiftOffSet);

    /**
     * Start to buy content
     *
     * @param AssetId   asset id of the content to purchase
     * @param PayPlanId payment plan id
     * @param Location  location of the element to buy
     * @return Response message
     */
    @FormUrlEncoded
    @POST("api/account/starttransaction")
    Observable<ApiResponse<String>> startTransaction(@Field("AssetId") Integer AssetId, @Field("PayPlanId") Integer PayPlanId, @Field("Location") String Location);


    /* OPERATOR */

    /**
     * Get operator data packages of the user
     * @return Operator data
     */
    @GET("api/account/useroperatordatapackages")
    Observable<ApiResponse<OperatorResult>> getOperatorData();

    /* COLLECTIONS */

    /**
     * Get a collection
     *
     * @param collection_id : Id of the collection
     * @return Collection
     */
    @GET("api/collections/{id}")
    Observable<ApiResponse<Collection>> getCollection(@Path("id") String collection_id);

    /**
     * Same as getCollection but keyed by slug. The slug is percent-encoded into one path segment,
     * so a "/" inside it is sent as %2F, not as a separator.
     */
    @GET("api/collections/slug/{slug}")
    Observable<ApiResponse<Collection>> getCollectionBySlug(@Path("slug") String slug);

    /**
     * Collection with its tree, looked up by id. The id is a String here but an Integer in
     * getCollectionAssets; both produce the same path text.
     */
    @GET("api/collections/{id}/tree")
    Observable<ApiResponse<Collection>> getCollectionTree(@Path("id") String id);

    /**
     * Tree lookup by slug. The slug is encoded the same way as in getCollectionBySlug.
     */
    @GET("api/collections/slug/{slug}/tree")
    Observable<ApiResponse<Collection>> getCollectionTreeBySlug(@Path("slug") String slug);

    /**
     * Same as getCollectionTreeBySlug, with the details suffix on the path.
     */
    @GET("api/collections/slug/{slug}/tree/details")
    Observable<ApiResponse<Collection>> getCollectionTreeDetailsBySlug(@Path("slug") String slug);

    /**
     * Provides genre list of Collection
     *
     * @param collection_id : Id of the collection
     * @return Genre list
     */
    @GET("api/collections/{id}/genres")
    Observable<ApiResponse<ArrayList<Genre>>> getGenres(@Path("id") String collection_id);

    /**
     * Banners of a collection by id. The id is a String and is inserted into the path as given.
     */
    @GET("api/collections/{id}/banners")
    Observable<ApiResponse<ArrayList<Banner>>> getBanners(@Path("id") String id);

    /**
     * Get the assets for the collection
     * [take] and [skip] are used to paginate through results
     * @param collection_id : Id of the collection
     * @param take The maximum number of results to return
     * @param skip The number of results to skip before returning
     * @param genre genre
     * @param events whether to include events
     * @param eventStartDate event start date
     * @param eventEndDate event end date
     * @param eventTake number of events to return
     * @return Asset list
     */
    @GET("api/collections/{id}/assets")
    Observable<ApiResponse<ArrayList<Asset>>> getCollectionAssets(@Path("id") Integer collection_id, @Query("take") Integer take, @Query("skip") Integer skip, @Query("genre") String genre, @Query("events") Boolean events, @Query("eventStartDate") String eventStartDate, @Query("eventEndDate") String eventEndDate, @Query("eventTake") Integer eventTake);

    /**
     * The details variant of getCollectionAssets. take and skip are primitives, so they are always
     * in the query. A null genre is omitted. It has no event parameters.
     */
    @GET("api/collections/{id}/assets/details")
    Observable<ApiResponse<ArrayList<Asset>>> getCollectionAssetsWithDetails(@Path("id") int id, @Query("take") int take, @Query("skip") int skip, @Query("genre") String genre);

    /**
     * Web links of a collection, returned as Asset items. take and skip are boxed, so passing null
     * leaves them out and the server default applies.
     */
    @GET("api/collections/{id}/weblinks")
    Observable<ApiResponse<ArrayList<Asset>>> getCollectionWebLinks(@Path("id") Integer collection_id, @Query("take") Integer take, @Query("skip") Integer skip);

    /* ASSET */

    /**
     * Get data for the asset
     *
     * @param id asset id
     * @return Asset
     */
    @GET("api/assets/{id}")
    Observable<ApiResponse<Asset>> getAsset(@Path("id") Integer id);

    /**
     * Get the children of an asset
     *
     * @param id As Id for Asset
     * @return Asset list
     */
    @GET("api/assets/{id}/children")
    Observable<ApiResponse<ArrayList<Asset>>> getChildrenOfAsset(@Path("id") Integer id);

    /**
     * Get packages that can be used to buy the asset
     *
     * @param id As Id for Asset
     * @return Asset list
     */
    @GET("api/assets/{id}/packages")
    Observable<ApiResponse<ArrayList<Asset>>> getPackagesOfAsset(@Path("id") Integer id);

    /**
     * Get session info for the asset
     *
     * @param id        Asset Id
     * @param videoRole video role
     * @return SessionInfo Of Content
     */
    @GET("api/assets/{id}/{videoRole}/sessioninfo")
    Observable<ApiResponse<SessionInfo>> getSessionInfo(@Path("id") Integer id, @Path("videoRole") String videoRole);

    /**
     * Get session info for downloading the asset
     *
     * @param id        Asset Id
     * @param videoRole video role
     * @return SessionInfo Of Download Content
     */
    @GET("api/assets/{id}/{videoRole}/downloadsessioninfo")
    Observable<ApiResponse<SessionInfo>> getDownloadSessionInfo(@Path("id") Integer id, @Path("videoRole") String videoRole);

    /**
     * Performs a search
     *
     * @param phrase The search phrase
     * @param take The maximum number of results to return
     * @param skip The number of results to skip before returning
     * @return Search results
     */
    @GET("api/search")
    Observable<ApiResponse<ArrayList<Asset>>> search(@Query("phrase") String phrase, @Query("take") int take, @Query("skip") int skip);

    /**
     * Same endpoint as search, but returns a Call for synchronous use. execute() blocks and must
     * not run on Android's main thread. A Call runs once; clone() it to repeat.
     */
    @GET("api/search")
    Call<ApiResponse<ArrayList<Asset>>> syncSearch(@Query("phrase") String phrase, @Query("take") int take, @Query("skip") int skip);

    /**
     * Gets assets that have been rented or owned by the user
     * [take] and [skip] are used to paginate through results
     * @param take The maximum number of results to return
     * @param skip The number of results to skip before returning
     * @return Asset list
     */
    @GET("api/account/rentedowned")
    Observable<ApiResponse<ArrayList<Asset>>> getRentedOwned(@Query("take") Integer take, @Query("skip") Integer skip);

    /**
     * Create playlist
     * @param Title Playlist Title
     * @param ChildIds ids of the assets in the playlist
     * @return Asset list
     */
    @FormUrlEncoded
    @POST("api/account/containers/playlists")
    Observable<ApiResponse<ArrayList<Asset>>> createPlaylist(@Field("Title") String Title, @Field("ChildIds") ArrayList<Integer> ChildIds);

    /**
     * Get playlist
     * @param take The maximum number of results to return
     * @param skip The number of results to skip before returning
     * @return Asset list
     */
    @GET("api/account/playlist")
    Observable<ApiResponse<ArrayList<Asset>>> getPlayList(@Query("take") Integer take, @Query("skip") Integer skip);

    /**
     * Get container
     *
     * @param Slug    container slug
     * @return Container
     */
    @GET("api/account/containers/{slug}")
    Observable<ApiResponse<ArrayList<Asset>>> getContainer(@Path("slug") String Slug);

    /**
     * Add asset to container
     *
     * @param Slug    container slug
     * @param AssetId AssetId to be added
     * @return Container
     */
    @FormUrlEncoded
    @POST("api/account/containers/{slug}")
    Observable<ApiResponse<ArrayList<Asset>>> addToContainer(@Path("slug") String Slug, @Field("AssetId") Integer AssetId);

    /**
     * Add asset to playlist
     *
     * @param Id Playlist Id
     * @param ChildId Child Id
     * @return playlist
     */
    @FormUrlEncoded
    @POST("api/account/containers/playlists/{id}")
    Observable<ApiResponse<Asset>> addToPlaylist(@Path("id") Integer Id, @Field("ChildId") Integer ChildId);

    /**
     * Update container
     *
     * @param Slug     container slug
     * @param Children request body
     * @return Container
     */
    @PUT("api/account/containers/{slug}")
    Observable<ApiResponse<ArrayList<Asset>>> updateContainer(@Path("slug") String Slug, @Body HashMap<String,Object> Children);

    /**
     * Share playlist
     *
     * @param Id   Playlist id
     * @param Username username to share playlist with
     * @return Success message
     */
    @FormUrlEncoded
    @POST("api/account/containers/playlists/{id}/share")
    Observable<ApiResponse<String>> sharePlaylist(@Path("id") Integer Id, @Field("Username") String Username);

    /**
     * Update playlist
     *
     * @param Id Playlist Id
     * @param Children request body
     * @return Playlist
     */
    @PUT("api/account/containers/playlists/{id}")
    Observable<ApiResponse<Asset>> updatePlaylist(@Path("id") Integer Id, @Body HashMap<String,Object> Children);


    /**
     * Activates an account with the code the user received. Username and Code are form fields. A
     * null value is omitted from the body.
     */
    @FormUrlEncoded
    @POST("api/account/activate")
    Observable<ApiResponse<String>> activate(@Field("Username") String Username, @Field("Code") String Code);

    /**
     * Send reset password code to the user
     * @param Username Email Or Mobile
     * @return Success message
     */
    @POST("api/account/sendresetpasswordcode")
    Observable<ApiResponse<String>> sendResetPasswordCode(@Query("Username") String Username);


    /**
     * Send activation code to the user
     * @param Username Email Or Mobile
     * @return Success message
     */
    @POST("api/account/sendactivationcode")
    Observable<ApiResponse<String>> sendActivationCode(@Query("Username") String Username);
}
