package com.quarira.transkey

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Modifier

/**
 * The parcel creators read every field in the order writeToParcel wrote it: with a distinct value in each field,
 * the object read back writes the same bytes and the whole parcel is read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParcelTest {
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>) {
        var n = 0
        for (field in value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
            field.isAccessible = true
            n++
            when (field.type) {
                Int::class.javaPrimitiveType -> field.setInt(value, 100 + n)
                Boolean::class.javaPrimitiveType -> field.setBoolean(value, n % 3 != 0)
                String::class.java -> field.set(value, "text $n")
                Array<String>::class.java -> field.set(value, arrayOf("label $n", "other $n"))
                ByteArray::class.java -> field.set(value, byteArrayOf(n.toByte(), 7))
            }
        }
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        val written = parcel.marshall()
        parcel.setDataPosition(0)
        val read = creator.createFromParcel(parcel)
        assertEquals(parcel.dataSize(), parcel.dataPosition())

        val again = Parcel.obtain()
        read.writeToParcel(again, 0)
        assertArrayEquals(written, again.marshall())
    }

    @Test
    fun transkeyParamsRoundTrip() = roundTrip(TranskeyParams(), TranskeyParams.CREATOR)

    @Test
    fun viewDataParcelRoundTrip() = roundTrip(TransKeyViewDataParcel(), TransKeyViewDataParcel.CREATOR)
}
