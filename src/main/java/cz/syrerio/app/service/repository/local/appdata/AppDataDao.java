package cz.syrerio.app.service.repository.local.appdata;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * Synchronous access to stored AppData. Must not be called on the main thread.
 */
@Dao
public interface AppDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppDataEntity e);

    @Query("SELECT * FROM app_data WHERE id = :id")
    AppDataEntity get(int id);

    @Query("SELECT COUNT(*) FROM app_data WHERE id = :id")
    int count(int id);
}
