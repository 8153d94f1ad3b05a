/*
 * Uploads the photo in photoUri for the given request and returns the string that
 * PhotoStorageManager gives back; photoUri must already be set.
 */
package com.example.virgin

import com.example.virgin.utils.PhotoStorageManager

internal suspend fun StartKeyFragment.uploadPhoto(requestId: String): String {
    return PhotoStorageManager.uploadPhotoToFirebase(requireContext(), photoUri!!, requestId)
}
