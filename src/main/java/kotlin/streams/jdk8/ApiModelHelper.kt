package kotlin.streams.jdk8

import android.graphics.drawable.Drawable
import org.normetor.GruposVisuPlanilla

// Static wrappers around calls that depend on the platform API level.
object ApiModelHelper {
    @JvmStatic
    fun drawableAt(planilla: GruposVisuPlanilla, id: Int): Drawable? {
        return planilla.getDrawable(id)
    }

    @JvmStatic
    fun valueFor(classValue: ClassValue<*>, type: Class<*>): Any? {
        // ClassValue computes the value on first get for a class, then caches it.
        return classValue.get(type)
    }
}
