package ru.veldabex.telvitro.ui

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import ru.veldabex.telvitro.navigation.AppNavigator
import ru.veldabex.telvitro.navigation.LocalNavigator
import kotlin.properties.Delegates

/**
 * Базовый класс для ViewModel, поддерживающий Compose-контент и Android lifecycle.
 *
 * Предоставляет:
 * - Доступ к [AppNavigator] через [appNavigator].
 * - Хуки для событий lifecycle (onCreated, onStarted, onResumed, onPaused).
 * - Отображение сообщений через Toast.
 */
abstract class ComposeViewModel : ViewModel() {

    /** Флаг, указывающий, что ViewModel была инициализирована. */
    private var started = false

    /** Делегат для отложенного присваивания навигатора. */
    private val navigatorDelegate = Delegates.notNull<AppNavigator>()

    /** Навигатор, доступный для использования в Compose-контенте и ViewModel. */
    protected var appNavigator: AppNavigator by navigatorDelegate

    /** [appNavigator] under the name the view models use. */
    protected val navigator: AppNavigator get() = appNavigator

    /** Ожидающее сообщение для показа в Toast. */
    private var pendingMessage: String
        get() = pendingMessageState.value
        set(value) {
            // Backed by Compose state, so setting a message recomposes Attach, which then shows
            // it.
            pendingMessageState.value = value
        }

    /** Состояние отложенного сообщения. */
    private val pendingMessageState = mutableStateOf("")

    /**
     * Composable-функция для подключения контента и настройки жизненного цикла.
     * Автоматически инициализирует навигатор и слушает события lifecycle.
     */
    @Composable
    open fun Attach() {
        // Set on every recomposition; reading appNavigator before the first Attach throws
        // IllegalStateException.
        appNavigator = LocalNavigator.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the owner, so a new lifecycle owner disposes the old observer and registers a
        // new one.
        DisposableEffect(lifecycleOwner) {
            // Runs onInitialized only on the first attach; later attaches skip it.
            ensureInitialized()
            val observer = object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) = onCreated()
                override fun onStart(owner: LifecycleOwner) = onStarted()
                override fun onResume(owner: LifecycleOwner) = onResumed()
                override fun onPause(owner: LifecycleOwner) = onPaused()
            }
            // A newly added observer is caught up to the current state, so onCreated, onStarted
            // and onResumed may fire right away.
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                // The view model's coroutines go on: it stays and may be shown again, and
                // onInitialized, which started some of them, does not run twice.
                lifecycleOwner.lifecycle.removeObserver(observer)
                onDisposed()
            }
        }

        // An empty string means no message, so an empty message is never shown.
        if (pendingMessage.isNotEmpty()) {
            Toast.makeText(LocalContext.current, pendingMessage, Toast.LENGTH_SHORT).show()
            // Clearing it stops the same Toast from showing again on the next recomposition.
            pendingMessage = ""
        }
    }

    /** [Attach] под другим именем, которым его вызывают экраны. */
    @Composable
    open fun attachContent() = Attach()

    /** Вызывается при создании Activity. */
    open fun onCreated() { /* Override in subclasses */
    }

    /** Вызывается при запуске Activity (видимости). */
    open fun onStarted() { /* Override in subclasses */
    }

    /** Вызывается при возобновлении Activity. */
    open fun onResumed() { /* Override in subclasses */
    }

    /** Вызывается при паузе Activity. */
    open fun onPaused() { /* Override in subclasses */
    }

    /** Вызывается при уничтожении Composable. */
    protected open fun onDisposed() { /* Override in subclasses */
    }


    /** Вызывается один раз при первой инициализации ViewModel. */
    open fun onInitialized() { /* Override in subclasses */
    }

    /** Гарантирует, что onInitialized вызывается только один раз. */
    protected open fun ensureInitialized() {
        // started lives as long as the ViewModel, so it survives configuration changes.
        if (started) return
        started = true
        onInitialized()
    }

    /** Отображает сообщение пользователю через Toast. */
    protected fun showMessage(message: String) {
        pendingMessage = message
    }
}
