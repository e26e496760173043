/*
 * Converts between JSON text and entity objects, building a new Gson for each call and returning
 * null instead of throwing when the input is empty or conversion fails.
 */
package com.symedor.survey.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.symedor.survey.entity.BaseEntity;

public class GsonUtils {

  /**
   * The cast to T is unchecked, so cls must name the type the caller expects back.
   */
  public static <T extends BaseEntity> T getEntity(String content, Class<?> cls) {
    T entity = null;
    if(TextUtils.isEmpty(content)) {
      return entity;
    }
    
    Gson gson = new Gson();
    try{
      entity = (T) gson.fromJson(content, cls);
      
    }catch (Exception e) {      
      e.printStackTrace();
    }
    return entity;
  }
  
  /**
   * Returns null for a null entity; cls tells Gson which type to serialize as.
   */
  public static String getContent(BaseEntity baseEntity, Class<?> cls) {
    String content = null;
    if(baseEntity != null) {
      Gson gson = new Gson();
      try{
        content = gson.toJson(baseEntity, cls);
      }catch (Exception e) {
        e.printStackTrace();
      }
    }
    return content;
  }
}
