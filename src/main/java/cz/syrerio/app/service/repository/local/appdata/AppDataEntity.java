package cz.syrerio.app.service.repository.local.appdata;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored AppData, kept whole (with its sections) as Gson JSON under the app code.
 */
@Entity(tableName = "app_data")
public class AppDataEntity {
    @PrimaryKey
    public int id;

    public String json;
}
