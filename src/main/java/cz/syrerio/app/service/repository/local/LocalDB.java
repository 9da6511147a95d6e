/*
 * Room database holding only the app_data table, at schema version 1 with no schema export.
 */
package cz.syrerio.app.service.repository.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import cz.syrerio.app.service.repository.local.appdata.AppDataDao;
import cz.syrerio.app.service.repository.local.appdata.AppDataEntity;

/**
 * Local Room database of the app.
 */
@Database(entities = {AppDataEntity.class}, version = 1, exportSchema = false)
public abstract class LocalDB extends RoomDatabase {
    // Room generates the implementation of this DAO.
    public abstract AppDataDao appDataDao();
}
