package cz.syrerio.app.service.repository.local.appdata;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.appdata.AppData;

import io.reactivex.Observable;

import java.util.NoSuchElementException;

/**
 * Local AppData storage. All calls are synchronous, or run on the subscribing thread.
 */
public class AppDataLocalRepo {
    private AppDataDao mAppDataDao;

    public AppDataLocalRepo(AppDataDao appDataDao) {
        mAppDataDao = appDataDao;
    }

    public boolean appDataExist(int appCode) {
        return mAppDataDao.count(appCode) > 0;
    }

    /**
     * Inserts or replaces the row keyed by appData's id.
     */
    public void addAppData(AppData appData) {
        AppDataEntity entity = new AppDataEntity();
        entity.id = appData.getId();
        entity.json = SyrerioApp.getGson().toJson(appData);
        mAppDataDao.insert(entity);
    }

    /**
     * Emits the stored AppData. A missing row ends the Observable with NoSuchElementException.
     */
    public Observable<AppData> getAppData(int appCode) {
        return Observable.fromCallable(() -> {
            AppDataEntity entity = mAppDataDao.get(appCode);
            if (entity == null) {
                throw new NoSuchElementException("No app data for app " + appCode);
            }
            return SyrerioApp.getGson().fromJson(entity.json, AppData.class);
        });
    }
}
