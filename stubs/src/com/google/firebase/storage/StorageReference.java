/* Stand-in for Firebase Storage's StorageReference (not the real SDK): its download URL is the
 * file:// Uri of placeholder.png, beside the stand-ins' data file or else in stubs/data. */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

import standin.StandInData;

public class StorageReference {

    StorageReference() {
    }

    @NonNull
    public Task<Uri> getDownloadUrl() {
        String dataFile = System.getProperty(StandInData.PROPERTY, "");
        File image = new File(new File(dataFile).getAbsoluteFile().getParentFile(), "placeholder.png");
        if (dataFile.isEmpty() || !image.exists()) image = new File("stubs/data/placeholder.png").getAbsoluteFile();
        Uri uri = Uri.fromFile(image);
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(uri));
        return source.getTask();
    }
}
