/*
 * Takes one proof-of-delivery photo. onCreate creates a file in the app's private storage and
 * starts the camera app with a content URI pointing to it. onActivityResult reads the file,
 * returns it Base64-encoded with "Status" "6", and deletes it. A cancelled or empty capture
 * returns RESULT_CANCELED with no data.
 */
package com.rennolin.ylin_yusenexpress.ImgUpload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Base64

import com.rennolin.ylin_yusenexpress.Utils.Constats

import java.io.File

/**
 * Proof of delivery by photo: the camera writes into a file shared through GenericFileProvider,
 * and the photo goes back as Base64 under "ImageFile" with "Status" "6". Cancelled, nothing is
 * returned.
 */
class ClickToOpenCamActivity : Activity() {
    var photo: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dir = File(filesDir, Constats.IMAGE_DIRECTORY_NAME)
        dir.mkdirs()
        photo = File(dir, "POD_" + System.currentTimeMillis() + ".jpg")
        // The authority must match a FileProvider registered as "<package>.provider", and the
        // directory must lie under one of its shared paths; otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", photo!!)
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(camera, REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The length check catches a RESULT_OK capture that wrote nothing into the file.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo!!.length() > 0) {
            val result = Intent()
            result.putExtra("Status", "6")
            result.putExtra("ImageFile", Base64.encodeToString(photo!!.readBytes(), Base64.DEFAULT))
            setResult(RESULT_OK, result)
        } else {
            setResult(RESULT_CANCELED)
        }
        // Deleted on both paths, so only the Base64 copy in the result outlives this activity.
        photo!!.delete()
        finish()
    }

    companion object {
        const val REQUEST_CAMERA = 1
    }
}
