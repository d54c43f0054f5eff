package com.valledor.networkface.base;

import okhttp3.HttpUrl;

/**
 * A base address for Retrofit services. A class given to obtainRetrofitService by its Class needs
 * a no-argument constructor.
 */
public interface BaseUrl {

    HttpUrl url();
}
