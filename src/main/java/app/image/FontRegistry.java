/*
 * Keeps a process-wide map from Typeface to font name, filled by init from the "fonts_paths" asset
 * in file order. Names, typefaces and lookups all read that one static map, so init must run
 * before any lookup. The default typeface is computed lazily as the first registered typeface, and
 * getTypeface falls back to it for unknown names.
 */
package app.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class FontRegistry {

   public static final FontRegistry instance;
   private static final Lazy fallbackTypeface;
   /**
    * A LinkedHashMap keeps insertion order, so getFontNames and getTypefaces list matching entries
    * at the same index.
    */
   private static final LinkedHashMap FONTS = new LinkedHashMap();

   static {
      instance = new FontRegistry();
      // lazy computes the default on its first read, so it is fixed to whichever typeface is first
      // at that moment.
      fallbackTypeface = LazyKt.lazy(DefaultTypefaceProvider.instance);
   }

   private FontRegistry() {
   }

   // Every non-blank line of the "fonts_paths" asset has the form name=assetPath.
   private final void loadFontsFromAssets(AssetManager manager) {
      try {
         // An InputStreamReader is never a BufferedReader, so the else branch always wraps it with
         // an 8192-char buffer.
         Reader reader = new InputStreamReader(manager.open("fonts_paths"), Charsets.UTF_8);
         Reader bufferedReader;
         if (reader instanceof BufferedReader) {
            bufferedReader = (BufferedReader) reader;
         } else {
            bufferedReader = new BufferedReader(reader, 8192);
         }

         // readLines reads every line and closes the reader before filtering.
         Sequence lines = CollectionsKt.asSequence(TextStreamsKt.readLines(bufferedReader));
         Iterator iterator = SequencesKt.filterNot(lines, BlankLineFilter.instance).iterator();

         while (iterator.hasNext()) {
            String line = (String) iterator.next();
            // Limit 0 keeps every part. "Serif=fonts/serif.ttf" splits into a name and a path,
            // while "a=b=c" gives path "b". A line without "=" has one part, so get(1) throws and
            // aborts init, leaving earlier lines registered.
            List parts = StringsKt.split(StringsKt.trim((CharSequence) line).toString(), new String[]{"="}, false, 0);
            String fontName = (String) parts.get(0);
            String fontPath = (String) parts.get(1);
            Typeface typeface = Typeface.createFromAsset(manager, fontPath);
            FONTS.put(typeface, fontName);
         }
      } catch (Throwable e) {
         // Any throwable, including an IOException from opening the asset, leaves with its own
         // type unchanged.
         throw rethrowUnchecked(e);
      }

   }

   public final Typeface getDefaultTypeface() {
      return (Typeface) fallbackTypeface.getValue();
   }

   /**
    * toArray gives a snapshot, so later loads don't change an array already returned.
    */
   public final String[] getFontNames() {
      Collection names = FONTS.values();
      return (String[]) names.toArray(new String[0]);
   }

   /**
    * Returns null for a typeface that was never registered.
    */
   public final String getFontName(Typeface typeface) {
      return (String) FONTS.get(typeface);
   }

   public final Typeface[] getTypefaces() {
      Collection typefaces = FONTS.keySet();
      return (Typeface[]) typefaces.toArray(new Typeface[0]);
   }

   public final Typeface getTypeface(String fontName) {
      Iterable entries = FONTS.entrySet();
      Iterator iterator = entries.iterator();

      Object found;
      while (true) {
         if (!iterator.hasNext()) {
            found = null;
            break;
         }

         found = iterator.next();
         // The comparison handles null on either side; values come from split and are never null,
         // so a null fontName matches no entry.
         if (((Map.Entry) found).getValue() == null ? fontName == null : ((Map.Entry) found).getValue().equals(fontName)) {
            break;
         }
      }

      Map.Entry entry = (Map.Entry) found;
      Typeface typeface;
      if (entry != null) {
         typeface = (Typeface) entry.getKey();
      } else {
         typeface = null;
      }

      // An unknown name yields the default, the first registered typeface, never null.
      if (typeface == null) {
         typeface = this.getDefaultTypeface();
      }

      return typeface;
   }

   public final void init(Context ctx) {
      AssetManager assets = ctx.getAssets();
      loadFontsFromAssets(assets);
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
