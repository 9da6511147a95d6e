/*
 * Builds one Retrofit client from the app manager URL string resource, the RxJava2 call adapter
 * and the app's shared Gson, then exposes the two API calls with the build-time access token
 * filled in. Each call returns a cold Observable, so no request is sent until something
 * subscribes.
 */
package cz.syrerio.app.service.repository.remote.appmanager;

import cz.syrerio.app.BuildConfig;
import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.info.Info;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Remote access to the app manager. Calls run synchronously on the subscribing thread, and a
 * non-2xx response ends the Observable with an error.
 */
public class AppManagerRemoteRepo {
    private AppManagerApi mAppManagerApi;

    public AppManagerRemoteRepo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SyrerioApp.getInstance().getString(R.string.app_manager_url))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(SyrerioApp.getGson()))
                .build();
        mAppManagerApi = retrofit.create(AppManagerApi.class);
    }

    public Observable<ApiResponse<AppData>> getAppData(int appCode) {
        // The token is fixed at build time through BuildConfig.
        return mAppManagerApi.getAppData(appCode, BuildConfig.ACCESS_TOKEN);
    }

    public Observable<ApiResponse<Info>> addNewAppInstall(int appCode) {
        return mAppManagerApi.addNewAppInstall(appCode, BuildConfig.ACCESS_TOKEN);
    }
}
