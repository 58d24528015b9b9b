package com.galtelio.musiclib.ui.extras

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import kotlin.math.sqrt

/** Accélération (en g) au-delà de laquelle on considère que le téléphone est secoué. */
private const val SHAKE_THRESHOLD_G = 2.5f

/** Deux secousses plus proches que ça n'en font qu'une. */
private const val SHAKE_GAP_MS = 1000L

/**
 * Écoute l'accéléromètre tant qu'elle est dans la composition et appelle [onShake] à chaque
 * secousse. Sans accéléromètre, elle ne fait rien.
 */
@Composable
fun ShakeToShuffle(onShake: () -> Unit) {
    val context = LocalContext.current
    val currentOnShake by rememberUpdatedState(onShake)
    DisposableEffect(context) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        var lastShakeAt = Long.MIN_VALUE / 2
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                val (x, y, z) = event.values
                val g = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
                val now = SystemClock.elapsedRealtime()
                if (g > SHAKE_THRESHOLD_G && now - lastShakeAt > SHAKE_GAP_MS) {
                    lastShakeAt = now
                    currentOnShake()
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        if (accelerometer != null) {
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI)
        }
        onDispose { sensorManager.unregisterListener(listener) }
    }
}
