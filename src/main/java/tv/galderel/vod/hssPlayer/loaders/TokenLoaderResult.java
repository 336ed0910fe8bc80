/*
 * Plain holder for one token response: the token and any error.
 */
package tv.galderel.vod.hssPlayer.loaders;

import com.cytavex.hss.data.HSSError;

public class TokenLoaderResult {

   public String token;
   public HSSError error;
}
