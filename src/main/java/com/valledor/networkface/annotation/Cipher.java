/*
 * Runtime-retained method marker that JsonConverterFactory reads per service method; it defaults
 * to false, so a bare @Cipher leaves responses as plain JSON.
 */
package com.valledor.networkface.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 添加此注解且 value 为 true 的方法在转换其响应体时会首先对其进行反AES加密。
 *
 * @see com.valledor.networkface.converter.JsonResponseBodyConverter#convert(okhttp3.ResponseBody)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cipher {
    boolean value() default false;
}
