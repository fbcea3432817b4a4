/*
 * Kinds of token a streaming JSON reader reports, including the end of input.
 */
package net.lanranor.appgrade.obsolete.photo.flickr.json;

public enum JsonToken {

  BEGIN_ARRAY,

  END_ARRAY,

  BEGIN_OBJECT,

  END_OBJECT,

  NAME,

  STRING,

  NUMBER,

  BOOLEAN,

  NULL,
  
  END_DOCUMENT
}
