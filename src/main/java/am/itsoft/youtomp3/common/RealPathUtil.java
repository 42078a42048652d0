package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.model.PhotoInfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class RealPathUtil {

    public static PhotoInfo getRealPathFromURI_API19(Context context, Uri uri) {
        PhotoInfo photoInfo = new PhotoInfo();

        String documentId = DocumentsContract.getDocumentId(uri);
        String[] split = documentId.split(":");
        String id = split[split.length - 1];

        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
        String selection = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = {id};

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                selection,
                selectionArgs,
                null
        );
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(columns[0]);
            int nameIndex = cursor.getColumnIndex(columns[1]);

            if (cursor.moveToFirst()) {
                photoInfo.photoPath = cursor.getString(columnIndex);
                photoInfo.photoName = cursor.getString(nameIndex);
            }

            cursor.close();
        }
        return photoInfo;
    }

    public static PhotoInfo getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        PhotoInfo photoInfo = new PhotoInfo();
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_index_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
            if (cursor.moveToFirst()) {
                photoInfo.photoPath = cursor.getString(column_index);
                photoInfo.photoName = cursor.getString(column_index_name);
            }
            cursor.close();
        }

        return photoInfo;
    }

    public static PhotoInfo getRealPathFromUri(Context context, Uri contentUri) {
        PhotoInfo photoInfo = new PhotoInfo();

        String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_index_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
            if (cursor.moveToFirst()) {
                photoInfo.photoPath = cursor.getString(column_index);
                photoInfo.photoName = cursor.getString(column_index_name);
            }
            cursor.close();
        }
        return photoInfo;
    }

}
