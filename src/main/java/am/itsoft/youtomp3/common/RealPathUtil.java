/*
 * Resolves an image Uri to its file path and title by reading the MediaStore DATA and TITLE
 * columns. Three entry points get a cursor: by the MediaStore id taken from a document Uri,
 * through a CursorLoader on the Uri, or by querying the Uri directly. All of them hand the cursor
 * to readPhoto, which fills a PhotoInfo from the first row and closes it.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.model.PhotoInfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class RealPathUtil {

    /**
     * The text after the last colon of the document id becomes the _ID looked up in external
     * images, so "image:42" gives "42"; an id without a colon is used whole. No match yields an
     * empty PhotoInfo.
     */
    public static PhotoInfo getRealPathFromURI_API19(Context context, Uri uri) {
        String documentId = DocumentsContract.getDocumentId(uri);
        String[] split = documentId.split(":");
        String id = split[split.length - 1];

        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
        String selection = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = {id};

        return readPhoto(context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                selection,
                selectionArgs,
                null
        ));
    }

    /**
     * loadInBackground runs the query on the calling thread and blocks until the cursor is back.
     */
    public static PhotoInfo getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        return readPhoto(cursorLoader.loadInBackground());
    }

    /**
     * Queries the Uri itself, so its provider must expose both columns, or getColumnIndexOrThrow
     * in readPhoto throws an IllegalArgumentException that is not caught here.
     */
    public static PhotoInfo getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
        return readPhoto(context.getContentResolver().query(contentUri, proj, null, null, null));
    }

    // The photo's path and title from the cursor's first row; empty when there is no cursor or
    // no row.
    private static PhotoInfo readPhoto(Cursor cursor) {
        PhotoInfo photoInfo = new PhotoInfo();
        if (cursor != null) {
            // Both column indexes are looked up before moving, so a missing column throws even
            // when the result has no rows.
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
