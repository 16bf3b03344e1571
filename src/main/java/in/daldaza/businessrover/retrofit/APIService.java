/*
 * Declares the server's HTTP API for Retrofit: each method maps to one endpoint path constant and
 * returns a Call that the caller enqueues or executes, with the response body converted into the
 * named model type. Relative paths resolve against the base URL of whichever Retrofit instance
 * creates the service; the geocoding method's absolute URL overrides it, and downloadttachment
 * takes a full URL at call time. Data goes out four ways: query parameters on GETs, form fields
 * for login, multipart parts for customer and file uploads, and a caller-built RequestBody for the
 * remaining POSTs.
 */
package in.daldaza.businessrover.retrofit;

import in.daldaza.businessrover.models.address.AddressModel;
import in.daldaza.businessrover.models.customers.CustomersModel;
import in.daldaza.businessrover.models.dateplanner.DatePlannerModel;
import in.daldaza.businessrover.models.employeeprofile.EmployeeProfileModel;
import in.daldaza.businessrover.models.errorstatus.ErrorStatusModel;
import in.daldaza.businessrover.models.events.EventsModel;
import in.daldaza.businessrover.models.login.LoginModel;
import in.daldaza.businessrover.models.monthplanner.MonthPlannerModel;
import in.daldaza.businessrover.models.nameid.NameIdModel;
import in.daldaza.businessrover.models.orderhistory.OrderHistoryModel;
import in.daldaza.businessrover.models.permissions.PermissionModel;
import in.daldaza.businessrover.models.productattribuute.ProductAttributeModel;
import in.daldaza.businessrover.models.productcategory.ProductCategoryModel;
import in.daldaza.businessrover.models.punchattachment.PunchAttachmentModel;
import in.daldaza.businessrover.models.punchhistory.PunchHistoryModel;
import in.daldaza.businessrover.models.service.ServiceModel;
import in.daldaza.businessrover.models.servicehistory.ServiceHistoryModel;
import in.daldaza.businessrover.models.updatelocation.UpdateLocationModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

@SuppressWarnings("unused")
public interface APIService {

    /**
     * Paths are constants because Retrofit annotation values must be compile-time constants; each
     * begins with a slash, so Retrofit resolves it from the host root of the base URL, dropping
     * any path the base URL carries.
     */
    String ENDPOINT_LOGIN = "/api/v1/login/?";
    String ENDPOINT_SET_ONLILE_STATUS = "/api/v1/set_employeestatus/";
    String ENDPOINT_GET_MONTH_PLANNER = "/api/v1/month_planner?";
    String ENDPOINT_GET_EMPLOYEEPROFILE = "/api/v1/get_employeeprofile/";
    String ENDPOINT_GET_DATE_PLANNER = "/api/v1/get_planner?";
    String ENDPOINT_GET_CATEGORY = "/api/v1/get_categorylist/";
    String ENDPOINT_GET_CUSTOMER = "/api/v1/get_customerlist/";
    String ENDPOINT_GET_EVENTS = "/api/v1/get_eventslist/";
    String ENDPOINT_GET_SERVICE = "/api/v1/get_service/";
    String ENDPOINT_ADD_CUSTOMER = "/api/v1/add_customer/";
    String ENDPOINT_DONE_SERVICE = "/api/v1/done_service/";
    String ENDPOINT_GET_SERVICE_HISTORY = "/api/v1/service_history/";
    String ENDPOINT_POST_IMAGE = "/api/v1/post_files/";
    String ENDPOINT_SAVE_PUNCH = "/api/v1/save_punch/";
    String ENDPOINT_GET_PERMISSIONS = "/api/v1/get_permissions/";
    String ENDPOINT_GET_PUNCH_HISTORY = "/api/v1/punch_history/";
    String ENDPOINT_GET_SERVICE_PRODUCT = "/api/v1/get_productcategorylist/";
    String ENDPOINT_GET_PRODUCT = "/api/v1/get_productlist/";
    String ENDPOINT_GET_ORDER_HISTORY = "/api/v1/order_history/";
    String ENDPOINT_GET_PRODUCT_ATTRIBUTES = "/api/v1/get_productattributes/";
    String ENDPOINT_ORDER_PRODUCT = "/api/v1/order_product/";
    String ENDPOINT_UPDATET_LOCATION = "/api/v1/updateLocation/";


    /**
     * The three values go out as a form-urlencoded body; Retrofit skips a field whose value is
     * null, so a null argument removes that key from the request.
     */
    @FormUrlEncoded
    @POST(ENDPOINT_LOGIN)
    Call<LoginModel> login(@Field("username") String username,
                           @Field("password") String password,
                           @Field("mob_type") String mob_type
    );

    /**
     * The Boolean is sent as the text true or false; a null user_id or status drops that query
     * parameter entirely.
     */
    @GET(ENDPOINT_SET_ONLILE_STATUS)
    Call<ErrorStatusModel> set_onlinestatus(@Query("user_id") Integer user_id,
                                            @Query("status") Boolean status
    );

    /**
     * The date text is passed through unchanged, so its format must be one the server parses.
     */
    @GET(ENDPOINT_GET_MONTH_PLANNER)
    Call<MonthPlannerModel> get_monthplanner(@Query("user_id") Integer user_id,
                                             @Query("date") String date
    );

    @GET(ENDPOINT_GET_EMPLOYEEPROFILE)
    Call<EmployeeProfileModel> get_employeeprofile(@Query("user_id") Integer user_id);

    @GET(ENDPOINT_GET_DATE_PLANNER)
    Call<DatePlannerModel> get_dateplanner(@Query("user_id") Integer user_id,
                                           @Query("date") String date
    );

    /**
     * page and limit are Strings, so callers pass numeric text; user_id 5, page "1", limit "20",
     * query "abc" gives get_categorylist/?user_id=5&page=1&limit=20&query=abc, and a null query is
     * left out.
     */
    @GET(ENDPOINT_GET_CATEGORY)
    Call<NameIdModel> get_category(@Query("user_id") Integer user_id,
                                   @Query("page") String page,
                                   @Query("limit") String limit,
                                   @Query("query") String query
    );

    @GET(ENDPOINT_GET_CUSTOMER)
    Call<CustomersModel> get_customers(@Query("user_id") Integer user_id,
                                       @Query("page") String page,
                                       @Query("limit") String limit,
                                       @Query("query") String query
    );

    /**
     * Overload adding category_id, chosen by argument count; a null category_id omits that
     * parameter, so the request matches the four-argument form.
     */
    @GET(ENDPOINT_GET_CUSTOMER)
    Call<CustomersModel> get_customers(@Query("user_id") Integer user_id,
                                       @Query("page") String page,
                                       @Query("limit") String limit,
                                       @Query("query") String query,
                                       @Query("category_id") Integer category_id
    );

    /**
     * Same paging parameters as get_category; numeric checks on page and limit are left to the
     * caller.
     */
    @GET(ENDPOINT_GET_EVENTS)
    Call<EventsModel> get_events(@Query("user_id") Integer user_id,
                                 @Query("page") String page,
                                 @Query("limit") String limit,
                                 @Query("query") String query
    );

    @GET(ENDPOINT_GET_SERVICE)
    Call<ServiceModel> get_service(@Query("user_id") Integer user_id
    );

    /**
     * Text parts go as the given RequestBody, while the Integer parts are turned into bodies by
     * the Retrofit instance's request converter. The file part is unnamed because a
     * MultipartBody.Part carries its own name, and Retrofit rejects a name on it.
     */
    @Multipart
    @POST(ENDPOINT_ADD_CUSTOMER)
    Call<ErrorStatusModel> add_customer(@Part("user_id") Integer user_id,
                                        @Part("name") RequestBody name,
                                        @Part("email") RequestBody email,
                                        @Part("phone") RequestBody phone,
                                        @Part("category_id") Integer category_id,
                                        @Part("address") RequestBody address,
                                        @Part("latitude") RequestBody latitude,
                                        @Part("longitude") RequestBody longitude,
                                        @Part("geolocation") RequestBody geolocation,
                                        @Part("landphone") RequestBody landphone,
                                        @Part("company_name") RequestBody company_name,
                                        @Part MultipartBody.Part file,
                                        @Part("is_location") RequestBody is_location
    );

    /**
     * Same request without the file part, for adding a customer with no attachment; the two
     * overloads differ only by that parameter.
     */
    @Multipart
    @POST(ENDPOINT_ADD_CUSTOMER)
    Call<ErrorStatusModel> add_customer(@Part("user_id") Integer user_id,
                                        @Part("name") RequestBody name,
                                        @Part("email") RequestBody email,
                                        @Part("phone") RequestBody phone,
                                        @Part("category_id") Integer category_id,
                                        @Part("address") RequestBody address,
                                        @Part("latitude") RequestBody latitude,
                                        @Part("longitude") RequestBody longitude,
                                        @Part("geolocation") RequestBody geolocation,
                                        @Part("landphone") RequestBody landphone,
                                        @Part("company_name") RequestBody company_name,
                                        @Part("is_location") RequestBody is_location
    );

    /**
     * The caller builds the body, so its media type and content are whatever the caller gives.
     */
    @POST(ENDPOINT_DONE_SERVICE)
    Call<ErrorStatusModel> done_service(
            @Body RequestBody body
    );

    /**
     * Service history is read with a POST body, unlike most list reads here, which use GET
     * queries.
     */
    @POST(ENDPOINT_GET_SERVICE_HISTORY)
    Call<ServiceHistoryModel> get_servicehistory(
            @Body RequestBody body
    );


    /**
     * is_image is a String, so the request converter encodes it rather than it being sent as a raw
     * RequestBody; the file part supplies its own name.
     */
    @Multipart
    @POST(ENDPOINT_POST_IMAGE)
    Call<PunchAttachmentModel> punch_attachment(@Part("is_image") String is_image,
                                                @Part MultipartBody.Part file
    );

    @POST(ENDPOINT_SAVE_PUNCH)
    Call<ErrorStatusModel> save_punchevents(@Body RequestBody body);

    @GET(ENDPOINT_GET_PERMISSIONS)
    Call<PermissionModel> get_permissions(@Query("user_id") Integer user_id);


    @POST(ENDPOINT_GET_PUNCH_HISTORY)
    Call<PunchHistoryModel> get_punchhistory(@Body RequestBody body);


    /**
     * Product categories, and both get_products overloads below, all parse into
     * ProductCategoryModel.
     */
    @GET(ENDPOINT_GET_SERVICE_PRODUCT)
    Call<ProductCategoryModel> get_productcategory(@Query("user_id") Integer user_id,
                                                   @Query("page") String page,
                                                   @Query("limit") String limit,
                                                   @Query("query") String query
    );

    /**
     * Overload with category_id as the second argument; the other form leaves it out entirely.
     */
    @GET(ENDPOINT_GET_PRODUCT)
    Call<ProductCategoryModel> get_products(@Query("user_id") Integer user_id,
                                            @Query("category_id") Integer category_id,
                                            @Query("page") String page,
                                            @Query("limit") String limit,
                                            @Query("query") String query
    );

    @GET(ENDPOINT_GET_PRODUCT)
    Call<ProductCategoryModel> get_products(@Query("user_id") Integer user_id,
                                            @Query("page") String page,
                                            @Query("limit") String limit,
                                            @Query("query") String query
    );


    @GET
    Call<ResponseBody> downloadttachment(@Url String url);


    /**
     * The absolute URL sends this request to the public geocoding service instead of the base URL;
     * the caller supplies the coordinates text and the API key.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<AddressModel> get_addressfromlatlong(
            @Query("latlng") String latlng, @Query("key") String key
    );

    @POST(ENDPOINT_GET_ORDER_HISTORY)
    Call<OrderHistoryModel> get_orderhistory(
            @Body RequestBody body
    );

    /**
     * Location updates post a caller-built body and parse into UpdateLocationModel.
     */
    @POST(ENDPOINT_UPDATET_LOCATION)
    Call<UpdateLocationModel> updateLocation(
            @Body RequestBody body
    );

    @GET(ENDPOINT_GET_PRODUCT_ATTRIBUTES)
    Call<ProductAttributeModel> get_productattributes(@Query("user_id") Integer user_id,
                                                      @Query("product_id") Integer product_id
    );

    /**
     * Orders post a caller-built body; the reply parses into the shared ErrorStatusModel.
     */
    @POST(ENDPOINT_ORDER_PRODUCT)
    Call<ErrorStatusModel> order_product(
            @Body RequestBody body
    );
}
