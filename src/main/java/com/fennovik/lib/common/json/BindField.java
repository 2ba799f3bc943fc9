package com.fennovik.lib.common.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field에 심을수 있는 Annotation
 * Json Key 와 Field 연결용
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface BindField {
	
	/**
	 * Json KEY
	 */
	String value();
	
	/**
	 * 값 암호화 여부
	 */
	boolean isEncrypt() default false;

}
