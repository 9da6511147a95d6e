/*
 * Declares two app manager endpoints, both keyed by app code in the path and carrying a token
 * query parameter; replies arrive wrapped in ApiResponse.
 */
package cz.syrerio.app.service.repository.remote.appmanager;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.info.Info;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface of the app manager API.
 */
public interface AppManagerApi {
    /**
     * Relative path, resolved against the base URL set in AppManagerRemoteRepo.
     */
    @GET("apps/{appCode}")
    Observable<ApiResponse<AppData>> getAppData(@Path("appCode") int appCode, @Query("token") String token);

    /**
     * Registers a new install; the reply carries an Info message.
     */
    @POST("apps/{appCode}/installs")
    Observable<ApiResponse<Info>> addNewAppInstall(@Path("appCode") int appCode, @Query("token") String token);
}
