package com.valledor.networkface.imageloader.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type that {@link GlideRequests} stores as its default request options.
 */
public final class GlideOptions extends RequestOptions {
}
