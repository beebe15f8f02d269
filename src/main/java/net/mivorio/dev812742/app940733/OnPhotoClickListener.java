/*
 * Lets the gallery grid hand the position of a tapped photo to the code that opens its detail
 * view.
 */
package net.mivorio.dev812742.app940733;

/**
 * Told which photo of the gallery grid was tapped.
 */
public interface OnPhotoClickListener {
    void openPhotoDetail(int position);
}
