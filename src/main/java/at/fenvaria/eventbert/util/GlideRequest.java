/*
 * Extends Glide's RequestBuilder so that every option and load method returns a GlideRequest
 * instead of the base type, keeping that type along a chain of calls. Each override only calls the
 * parent method and casts its result; the cast holds because the parent hands back either this
 * builder or a clone of it, and a clone keeps this runtime class. A locked or auto-cloning request
 * may return a new object, so callers must use the returned value rather than count on the
 * receiver having changed, which the CheckResult marks point out.
 */
package at.fenvaria.eventbert.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Cloneable lets clone below return this subtype; the type parameter is what the finished load
 * yields, such as a Drawable, Bitmap or File.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Copies another builder's state into a new one with a different result type;
   * getDownloadOnlyRequest uses it to turn this request into a File request. Both constructors are
   * package-private, so only code in this package creates requests.
   */
  GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Starts a fresh request tied to a Glide instance, its request manager and a Context, producing
   * transcodeClass results.
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Copies this request into a File request and applies the parent's download-only options, so
    // the download path also returns this subtype.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @Override
@CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0)
      float sizeMultiplier) {
    // Scales the target size by a factor from 0 to 1; for example 0.5 with a 400x300 target loads
    // at 200x150.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
      boolean useUnlimitedSourceGeneratorsPool) {
      return (GlideRequest<TranscodeType>)
        super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(useAnimationPool);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    // With true, the load fails instead of fetching from the source when no cache holds the
    // resource.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // Decides which of source data and decoded resources are written to and read from the disk
    // cache.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    // Shown while the load is running; the int overload below takes a drawable resource id instead
    // of a Drawable.
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    // Shown when the model given to load is null; without a fallback, the error drawable is used,
    // then the placeholder.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    // Shown when the load fails.
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    // Theme used to resolve drawable resources for this request.
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    // true bypasses the in-memory cache for both reading and storing this resource.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Loads at this width and height in pixels instead of the target's measured size.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> override(int size) {
    // Square shorthand: override(64) acts as override(64, 64).
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    // The key becomes part of the cache key, so changing it, for example to a file's modified
    // time, makes the old cached copy miss.
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    // Sets one typed option; value must match the option's type parameter Y.
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
    // Chooses the resource class to decode into before transcoding to TranscodeType.
    return (GlideRequest<TranscodeType>) super.decode(clazz);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    // Compression quality, from 0 to 100, for bitmaps encoded into the disk cache.
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
    // Picks the video frame at this time in microseconds; for example 2000000 takes the frame two
    // seconds in.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    // Stops hardware-backed bitmaps, which cannot be drawn into a software canvas or read pixel by
    // pixel.
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    // Decides how a source larger than the target is scaled down while decoding.
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
    return (GlideRequest<TranscodeType>) super.timeout(timeout);
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // The optional forms skip resource types that have no registered transformation, while the
    // plain forms, such as centerCrop below, treat such types as an error.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> centerCrop() {
    // Scales to fill the target and crops the part that overflows.
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> fitCenter() {
    // Scales so the whole image fits inside the target, keeping its aspect ratio.
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> centerInside() {
    // Like fitCenter, but an image already smaller than the target is not scaled up.
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> circleCrop() {
    // Center-crops the image and masks it to a circle.
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // Replaces earlier bitmap transformations with this one.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @Override
  @CheckResult
  @SuppressWarnings({"unchecked", "varargs"})
  public GlideRequest<TranscodeType> transform(
      @NonNull Transformation<Bitmap>... transformations) {
    // Applies several bitmap transformations in the given order as one combined transformation.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  @Override
  @CheckResult
  @Deprecated
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> transforms(
      @NonNull Transformation<Bitmap>... transformations) {
    // Same as the varargs transform above, kept under the older name.
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  @SuppressWarnings("unchecked")
  public <Y> GlideRequest<TranscodeType> optionalTransform(
      @NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    // Registers the transformation for one resource class only; other classes pass through
    // unchanged.
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public <Y> GlideRequest<TranscodeType> transform(
      @NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @NonNull
  @Override
@CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> dontTransform() {
    // Drops every transformation, including those set earlier in the chain or brought in through
    // apply.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> dontAnimate() {
    // Turns off the transition animation when the resource is shown.
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> lock() {
    // After lock, changing an option throws; clone gives a copy that can still be changed.
    return (GlideRequest<TranscodeType>) super.lock();
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> autoClone() {
    // After autoClone, each later option change is made on a clone, which is returned while this
    // request stays as it was; this is why returned values must be used.
    return (GlideRequest<TranscodeType>) super.autoClone();
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> other) {
    // Merges the other options into this request, with values set in other taking priority.
    return (GlideRequest<TranscodeType>) super.apply(other);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    // Transition played when the resource reaches its target; it must accept TranscodeType.
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    // Replaces every earlier listener with this one, whereas addListener below appends to them.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> addListener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  @Override
  public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) {
    // Request started only when this one fails; its result is shown in place of the error
    // drawable.
    return (GlideRequest<TranscodeType>) super.error(builder);
  }

  @Override
  public GlideRequest<TranscodeType> error(@Nullable Object o) {
    return (GlideRequest<TranscodeType>) super.error(o);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> builder) {
    // Loads a smaller or cheaper request alongside this one and shows it until the full resource
    // is ready.
    return (GlideRequest<TranscodeType>) super.thumbnail(builder);
  }

  @SafeVarargs
  @NonNull
  @Override
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... builders) {
    return (GlideRequest<TranscodeType>) super.thumbnail(builders);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable List<RequestBuilder<TranscodeType>> builders) {
    return (GlideRequest<TranscodeType>) super.thumbnail(builders);
  }

  @NonNull
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> thumbnail(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // Thumbnail of the same model at a fraction of the target size; 0.1 with a 500x500 target
    // gives 50x50.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // Generic model; its runtime type decides which registered loader fetches it, while the
    // overloads below fix the model type at compile time.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    // The Integer is taken as a raw or drawable resource id of the app.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> clone() {
    // Copies the request so the copy can be changed without touching this one; the cast holds
    // because the copy keeps this class.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
