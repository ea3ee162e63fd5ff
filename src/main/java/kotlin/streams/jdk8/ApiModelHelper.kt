package kotlin.streams.jdk8

import android.graphics.drawable.Drawable
import org.normetor.GruposVisuPlanilla

// Static wrappers around calls that depend on the platform API level.
object ApiModelHelper {
    @JvmStatic
    fun drawableAt(planilla: GruposVisuPlanilla, i: Int): Drawable? {
        return planilla.getDrawable(i)
    }

    @JvmStatic
    fun valueFor(o: ClassValue<*>, c: Class<*>): Any? {
        // ClassValue computes the value on first get for a class, then caches it.
        return o.get(c)
    }
}
