/*
 * Stand-in for AndroidX Core's ResourcesCompat (AndroidX is not served by the reachable
 * registries): hands on to Resources.getFont.
 */
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public final class ResourcesCompat {

	public static Typeface getFont(Context context, int id) {
		// Needs API 26, unlike ResourcesCompat, which also serves older levels.
		return context.getResources().getFont(id);
	}
}
