package ru.raltavel.angam;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.raltavel.angam.gui.InfoDialog;
import ru.raltavel.angam.gui.ItemsDialog;
import ru.raltavel.angam.gui.ProgressDialog;
import ru.raltavel.anogl.Scene;
import ru.raltavel.anogl.SceneView;

/**
 * Базовый класс активити
 */
public abstract class GameActivity extends FragmentActivity
{
    /* Логгирование */
    private static final String TAG = "GameActivity";
    /* Настройки по умолчанию */
    private static final String DEF_PREF = "DefPref";
    /* Таймаут на открытие соединения с сервером */
    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    /* Таймаут на чтение ответа от сервера */
    private static final int READ_TIMEOUT_MS = 30 * 1000;
    /* Идентификатор запроса на аутентификацию пользователя */
    private static final int REQUEST_AUTHENTICATE = 0;

    /**
     * Исполнитель фоновых задач
     */
    private ScheduledExecutorService executorService;
    /**
     * Контейнер для UI
     */
    private ViewGroup rootLayout;
    /**
     * Виджет, в котором отображается игровая сцена
     */
    private SceneView sceneView;
    /**
     * Загрузочный экран
     */
    private ViewGroup loadingScreen;
    /**
     * Анимация логотипа
     */
    private AnimationDrawable logoAnimation;
    /**
     * GUI
     */
    private View guiView;
    /**
     * Состояние: приостановлено или возобновлено
     */
    private boolean paused;

    /**
     * Менеджер аккаунтов
     */
    private AccountManager accountManager;
    /**
     * Фоновая задача, работа которой сопровождается диалогом о загрузке (если не null)
     */
    private AsyncTask<?, ?, ?> foregroundTask;
    /**
     * Диалог прогресса
     */
    private DialogFragment foregroundProgressDialog;
    /**
     * AppEngine URL
     */
    private String serverUri;
    /**
     * Аккаунт
     */
    private Account account;
    /**
     * Идентификатор доступа
     */
    private String authToken;
    /**
     * Был ли запрос входа в систему с новым идентификатором доступа
     */
    private boolean secondLoginAttempt;
    /**
     * Интерфейс, к которому обращается базовый класс после успешного входа в систему
     */
    private LoginListener loginListener;
    /**
     * Трекер Google Analytics
     */
    private GoogleAnalyticsTracker tracker;
    /**
     * Объект для синхронизации доступа к исполнителю
     */
    private Object executorMutex = new Object();

    /**
     * Возвращает состояние: приостановлено или возобновлено
     */
    public boolean agIsPaused()
    {
        return paused;
    }

    /**
     * Возвращает аккаунт пользователя или null, если он еще не вошел в систему
     */
    public Account agGetAccount()
    {
        return account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The executor is created and shut down under executorMutex, the same lock the submit
        // methods take, so they see either a live executor or null.
        synchronized (executorMutex)
        {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }

        rootLayout = new FrameLayout(this);
        sceneView = agOnCreateSceneView();
        // Inflated without a parent so it can be added to and removed from rootLayout repeatedly.
        loadingScreen = (ViewGroup)getLayoutInflater().inflate(R.layout.loading, null);
        logoAnimation = (AnimationDrawable)loadingScreen.findViewById(R.id.logo).getBackground();

        // The scene goes in first so the loading screen and the GUI stack above it in the
        // FrameLayout.
        rootLayout.addView(sceneView);
        agShowLoadingScreen();

        setContentView(rootLayout);
    }

    /**
     * Создает и возвращает виджет сцены.
     * Переопределяется в производных классах.
     */
    protected SceneView agOnCreateSceneView()
    {
        return new SceneView(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;
        sceneView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;
        sceneView.onPause();
        // Pausing cancels the foreground task and queues an analytics dispatch on the executor.
        agCancelForegroundTask();
        agDispatchTracker();
    }

    @Override
    protected void onDestroy()
    {
        agStopAnalyticsSession();

        // Order matters: the stop-session task queued above is accepted before shutdown, which
        // still runs queued tasks. Once the field is null, background commands are dropped and
        // scheduling returns null.
        synchronized (executorMutex)
        {
            executorService.shutdown();
            executorService = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_AUTHENTICATE:
                // Declining the account approval forgets the saved account, so the next agLogin
                // shows the chooser instead of retrying the same account.
                if (resultCode != Activity.RESULT_OK)
                {
                    SharedPreferences pref = agGetDefaultPreferences();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("accountName");
                    editor.commit();
                }
                else
                {
                    // Approved: the token is asked for again once the activity has resumed, since
                    // a paused activity starts no foreground task.
                    rootLayout.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            agGetAuthToken(account, false);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // перезапускаем анимацию
        logoAnimation.stop();
        logoAnimation.start();
    }

    protected void agExecuteBackgroundTask(Runnable command)
    {
        synchronized (executorMutex)
        {
            if (executorService != null)
            {
                // After onDestroy the command is silently dropped.
                executorService.execute(command);
            }
        }
    }

    protected ScheduledFuture<?> agScheduleBackgroundTask(Runnable command, long delay, TimeUnit unit)
    {
        synchronized (executorMutex)
        {
            // Returns null once onDestroy has run, so callers must check the result.
            return (executorService != null) ? executorService.schedule(command, delay, unit) : null;
        }
    }

    /**
     * Устанавливает gui
     *
     * @param view gui
     */
    protected void agSetGui(View view)
    {
        // The null case must pass even when guiView is already null, so agHideLoadingScreen still
        // removes the loading screen. Setting the same non-null view again changes nothing.
        if (view != guiView || view == null)
        {
            // The loading screen is removed only if it is attached.
            if (loadingScreen.getParent() != null)
            {
                rootLayout.removeView(loadingScreen);
            }

            if (guiView != null)
            {
                rootLayout.removeView(guiView);
                guiView = null;
            }

            if (view != null)
            {
                rootLayout.addView(view);
            }

            guiView = view;
        }
    }

    /**
     * Показывает загрузочный экран
     */
    protected void agShowLoadingScreen()
    {
        if (guiView != null)
        {
            rootLayout.removeView(guiView);
            guiView = null;
        }

        // addView throws for a view that already has a parent, so this check keeps repeated calls
        // harmless.
        if (loadingScreen.getParent() == null)
        {
            rootLayout.addView(loadingScreen);
        }
    }

    protected void agHideLoadingScreen()
    {
        agSetGui(null);
    }

    /**
     * Активирует сцену.
     *
     * @param scene             сцена
     * @param destroyPrevScene  уничтожить ли предыдущую сцену
     * @param finishLoadingTask задача, выполняемая в UI-потоке после первой отрисовки сцены,
     *                          если активити не приостановлена
     */
    protected void agActivateScene(Scene scene, boolean destroyPrevScene, final Runnable finishLoadingTask)
    {
        Runnable postDrawTask = null;
        if (finishLoadingTask != null)
        {
            postDrawTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // Whatever thread calls this, the finishing task runs on the UI thread. paused
                    // is read at that moment, so a task that reaches the UI thread after onPause
                    // is skipped, not delayed.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!paused)
                            {
                                finishLoadingTask.run();
                            }
                        }
                    });
                }
            };
        }
        sceneView.setScene(scene, destroyPrevScene, postDrawTask);
    }

    protected SharedPreferences agGetDefaultPreferences()
    {
        return getSharedPreferences(DEF_PREF, MODE_PRIVATE);
    }

    /**
     * Показывает диалог с информацией, заданной параметром.
     *
     * @param stringResId текст сообщения
     * @return показанный диалог
     */
    protected final DialogFragment agShowInfoDialog(int stringResId)
    {
        return agShowInfoDialog(getString(stringResId));
    }

    /**
     * Показывает диалог с информацией, заданной параметром.
     *
     * @param message текст сообщения
     * @return показанный диалог
     */
    protected DialogFragment agShowInfoDialog(String message)
    {
        final FragmentManager fm = getSupportFragmentManager();

        final InfoDialog infoDialog = new InfoDialog(message);
        infoDialog.show(fm, "info");

        return infoDialog;
    }

    /**
     * Показывает диалог с информацией о необходимости подождать окончания действия.
     *
     * @param stringResId действие
     * @param listener    слушатель отмены диалога
     * @return показанный диалог
     */
    protected final DialogFragment agShowProgressDialog(int stringResId, DialogInterface.OnCancelListener listener)
    {
        return agShowProgressDialog(getString(stringResId), listener);
    }

    /**
     * Показывает диалог с информацией о необходимости подождать окончания действия.
     *
     * @param message  действие
     * @param listener слушатель отмены диалога
     * @return показанный диалог
     */
    protected DialogFragment agShowProgressDialog(String message, DialogInterface.OnCancelListener listener)
    {
        final FragmentManager fm = getSupportFragmentManager();

        final ProgressDialog progressDialog = new ProgressDialog(message, listener);
        progressDialog.show(fm, "progress");

        return progressDialog;
    }

    /**
     * Показывает диалог, позволяющий выбрать один из предложенных элементов списка.
     *
     * @param stringResId отображаемый текст
     * @param items       элементы списка
     * @param listener    слушатель выбора
     * @return показанный диалог
     */
    protected final DialogFragment agShowItemsDialog(int stringResId,
            CharSequence[] items, DialogInterface.OnClickListener listener)
    {
        return agShowItemsDialog(getString(stringResId), items, listener);
    }

    /**
     * Показывает диалог, позволяющий выбрать один из предложенных элементов списка.
     *
     * @param title    отображаемый текст
     * @param items    элементы списка
     * @param listener слушатель выбора
     * @return показанный диалог
     */
    protected DialogFragment agShowItemsDialog(String title, CharSequence[] items, DialogInterface.OnClickListener listener)
    {
        final FragmentManager fm = getSupportFragmentManager();

        final ItemsDialog itemsDialog = new ItemsDialog(title, items, listener);
        itemsDialog.show(fm, "items");

        return itemsDialog;
    }

    protected void agShowServerErrorDialog()
    {
        agShowInfoDialog(R.string.message_server_error);
    }

    protected void agShowConnectionErrorDialog()
    {
        agShowInfoDialog(R.string.message_connection_error);
    }

    /**
     * Выполняет фоновую задачу, которой сопровождается диалог о загрузке.
     *
     * @param progressStringResId код текста сообщения диалога о загрузке
     * @param task                выполняемая задача
     */
    protected void agExecuteForegroundTask(int progressStringResId, AsyncTask<Void, ?, ?> task)
    {
        // Only one foreground task exists at a time: starting one cancels the previous task and
        // closes its dialog. While paused, the new task is dropped without any callback.
        agCancelForegroundTask();

        if (paused)
        {
            // Не запускаем задачу если приложение на паузе
            return;
        }

        foregroundProgressDialog = agShowProgressDialog(progressStringResId,
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        agCancelForegroundTask();
                    }
                });

        // AsyncTask runs each instance only once, so callers pass a fresh task. The field is set
        // after execute but still before onPostExecute, which is posted to this same UI thread.
        task.execute();
        foregroundTask = task;
    }

    /**
     * Завершает фоновую задачу, которой сопровождается диалог о загрузке.
     *
     * @param task задача
     */
    protected void agEndForegroundTask(AsyncTask<?, ?, ?> task)
    {
        // Identity check: a task that was replaced or cancelled cannot close the dialog that
        // belongs to the current one.
        if (foregroundTask == task)
        {
            foregroundTask = null;

            if (foregroundProgressDialog != null)
            {
                foregroundProgressDialog.dismiss();
                foregroundProgressDialog = null;
            }
        }
    }

    /**
     * Отменяет фоновую задачу, которой сопровождается диалог о загрузке.
     */
    protected void agCancelForegroundTask()
    {
        // cancel(false) lets a running doInBackground finish. It is called only when the task is
        // not already cancelled, and a false result is only logged.
        if (foregroundTask != null && !foregroundTask.isCancelled() && !foregroundTask.cancel(false))
        {
            Log.w(TAG, "Cannot cancel foreground task: " + foregroundTask.getClass().getSimpleName());
        }
        // The field is cleared first so that the null passed below matches it and the progress
        // dialog is dismissed.
        foregroundTask = null;
        agEndForegroundTask(null);
    }

    /**
     * Осуществляет вход в систему с Google аккаунтом.
     * После успешного входа вызывается {@link LoginListener#onLogin(String)}.
     *
     * @param serverUri     AppEngine URL
     * @param loginListener слушатель результата входа в систему
     */
    protected void agLogin(String serverUri, LoginListener loginListener)
    {
        this.serverUri = serverUri;
        this.loginListener = loginListener;
        // All login state is reset, including secondLoginAttempt, so each agLogin call gets its
        // own single retry.
        authToken = null;
        account = null;
        secondLoginAttempt = false;

        // With no Google account, only an info dialog is shown and the listener is never called.
        final Account[] accounts = agGetAccountManager().getAccountsByType("com.google");
        if (accounts.length > 0)
        {
            // Получаем имя предыдущего аккаунта
            final SharedPreferences pref = agGetDefaultPreferences();
            final String accountName = pref.getString("accountName", null);
            if (accountName != null)
            {
                // Ищем предыдущий аккаунт в списке аккаунтов
                for (Account account : accounts)
                {
                    // A saved account that is no longer on the device falls through to the
                    // chooser.
                    if (accountName.equals(account.name))
                    {
                        // Если нашли, получаем идентификатор доступа без диалога
                        agGetAuthToken(account, false);
                        return;
                    }
                }
            }
            agShowSelectAccountDialog();
        }
        else
        {
            agShowAccountNotFoundDialog();
        }
    }

    /**
     * Возвращает ссылку на менеджер аккаунтов
     */
    private AccountManager agGetAccountManager()
    {
        // Created on first use. agLogin reaches this on the UI thread before any task reads it in
        // the background.
        if (accountManager == null)
        {
            accountManager = AccountManager.get(this);
        }
        return accountManager;
    }

    /**
     * Показывает диалог выбора аккаунта (аутентификации)
     */
    private void agShowSelectAccountDialog()
    {
        // Формируем данные для диалога
        final Account[] accounts = agGetAccountManager().getAccountsByType("com.google");
        // which indexes this same array, so names and accounts stay aligned even if the device
        // list changes later.
        final int count = accounts.length;
        final String[] names = new String[count];
        for (int i = 0; i < count; ++i)
        {
            names[i] = accounts[i].name;
        }

        // Показываем диалог
        agShowItemsDialog(R.string.title_select_account, names, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Запоминаем выбранный аккаунт в качестве предыдущего
                final Account account = accounts[which];
                final SharedPreferences pref = agGetDefaultPreferences();
                final SharedPreferences.Editor editor = pref.edit();
                // Saved before the token request. onActivityResult removes it again if the user
                // declines approval.
                editor.putString("accountName", account.name);
                editor.commit();
                // Хотим вход в систему от имени выбранного аккаунта
                agGetAuthToken(account, false);
            }
        });
    }

    /**
     * Показывает сообщение об отсутствии аккаунта
     */
    private void agShowAccountNotFoundDialog()
    {
        agShowInfoDialog(R.string.message_account_not_found);
    }

    /**
     * Запускает получение идентификатора доступа к аккаунту.
     *
     * @param account аккаунт
     * @param force   если true - прежний идентификатор доступа аннулируется
     */
    private void agGetAuthToken(Account account, boolean force)
    {
        agCancelForegroundTask();
        // Set before the task starts, because doInBackground reads this field rather than a
        // parameter.
        GameActivity.this.account = account;
        // force drops the cached token so AccountManager issues a new one. The server-error retry
        // uses this.
        if (force && (authToken != null))
        {
            agGetAccountManager().invalidateAuthToken("com.google", authToken);
            Log.i(TAG, "Invalidate authToken");
        }
        agExecuteForegroundTask(R.string.progress_authenticating, new AuthTokenTask());
    }

    /**
     * Продолжение аутентификации после получения идентификатора доступа
     *
     * @param authToken идентификатор доступа
     */
    private void agAuthenticatedClientLogin(String authToken)
    {
        agCancelForegroundTask();
        // Stored before LoginTask starts because getUrl reads it.
        GameActivity.this.authToken = authToken;
        agExecuteForegroundTask(R.string.progress_authenticating, new LoginTask());
    }

    /**
     * Запускает сессию Google Analytics.
     *
     * @param analyticsId идентификатор аналитики
     */
    protected void agStartAnalyticsSession(final String analyticsId)
    {
        agExecuteBackgroundTask(new Runnable()
        {
            @Override
            public void run()
            {
                // All tracker access goes through the single-thread executor, so tracker calls run
                // one at a time without locks. Starting a session stops any running one first.
                if (tracker != null)
                {
                    tracker.stopSession();
                    tracker = null;
                }

                tracker = GoogleAnalyticsTracker.getInstance();
                tracker.startNewSession(analyticsId, GameActivity.this);
            }
        });
    }

    /**
     * Отслеживает просмотр страницы.
     *
     * @param page страница
     */
    protected void agTrackPageView(final String page)
    {
        agExecuteBackgroundTask(new Runnable()
        {
            @Override
            public void run()
            {
                if (tracker == null)
                {
                    // Raised on the executor thread, never in the caller. Because the executor
                    // keeps submission order, agStartAnalyticsSession only needs to be called
                    // earlier, not to have finished.
                    throw new RuntimeException("You must first start analytics session");
                }
                tracker.trackPageView(page);
            }
        });
    }

    /**
     * Отправляет транзакции Google Analytics.
     */
    private void agDispatchTracker()
    {
        agExecuteBackgroundTask(new Runnable()
        {
            @Override
            public void run()
            {
                if (tracker != null)
                {
                    tracker.dispatch();
                }
            }
        });
    }


    /**
     * Останавливает сессию Google Analytics.
     */
    private void agStopAnalyticsSession()
    {
        agExecuteBackgroundTask(new Runnable()
        {
            @Override
            public void run()
            {
                if (tracker != null)
                {
                    tracker.stopSession();
                    tracker = null;
                }
            }
        });
    }

    /**
     * Задача получения идентификатора доступа к аккаунту.
     * Вход на сервер выполняет {@link ru.raltavel.angam.GameActivity.LoginTask}.
     */
    private class AuthTokenTask extends AsyncTask<Void, Void, Bundle>
    {
        @Override
        protected Bundle doInBackground(Void... params)
        {
            try
            {
                AccountManager accountManager = agGetAccountManager();
                Account account = GameActivity.this.account;
                if (!isCancelled() && (account != null))
                {
                    // getResult blocks, so this must run off the UI thread. With notifyAuthFailure
                    // false, a needed user approval comes back as KEY_INTENT instead of a
                    // notification.
                    Bundle bundle = accountManager.getAuthToken(account, "ah", false, null, null).getResult();
                    // A task cancelled while waiting returns null. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so no error dialog appears.
                    return isCancelled() ? null : bundle;
                }
            }
            catch (OperationCanceledException e)
            {
                Log.e(TAG, "doInBackground", e);
            }
            catch (AuthenticatorException e)
            {
                Log.e(TAG, "doInBackground", e);
            }
            catch (IOException e)
            {
                Log.e(TAG, "doInBackground", e);
            }

            // Every auth failure ends here, and onPostExecute shows the authentication error for
            // null.
            return null;
        }

        @Override
        protected void onPostExecute(Bundle bundle)
        {
            // Ends this task first so its dialog is closed before the next step starts another
            // foreground task.
            agEndForegroundTask(this);

            if (bundle != null)
            {
                if (bundle.containsKey(AccountManager.KEY_INTENT))
                {
                    // Для запроса аутентификации нужно показать активити с диалогом
                    Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
                    int flags = intent.getFlags();
                    // Cleared before startActivityForResult, because an intent launched as a new
                    // task returns RESULT_CANCELED at once instead of waiting for the user's
                    // answer.
                    flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
                    intent.setFlags(flags);
                    startActivityForResult(intent, REQUEST_AUTHENTICATE);
                }
                else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN))
                {
                    // Получен идентификатор доступа
                    agAuthenticatedClientLogin(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                }
                else
                {
                    // A bundle with neither an intent nor a token is treated as fatal, on the UI
                    // thread.
                    throw new RuntimeException("Auth token not found");
                }
            }
            else
            {
                agShowInfoDialog(R.string.message_authentication_error);
            }
        }
    }

    /**
     * Задача входа в систему.
     * Использует идентификатор доступа, полученный в {@link AuthTokenTask}.
     */
    private class LoginTask extends ServerTask<Void, Void>
    {
        private String loginCookie;

        public LoginTask()
        {
            connectTimeout = CONNECT_TIMEOUT_MS;
            readTimeout = READ_TIMEOUT_MS;
        }

        @Override
        protected URL getUrl() throws MalformedURLException
        {
            return new URL(serverUri + "/_ah/login?continue=http://localhost/&auth=" +
                    authToken);
        }

        @Override
        protected ServerTaskResult processServerResponse(HttpURLConnection connection, Void... params)
                throws IOException
        {
            // Success is the raw 302 redirect toward the continue URL, so the connection must not
            // follow redirects. Any other code counts as a server error and triggers the token
            // retry.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP)
            {
                return ServerTaskResult.SERVER_ERROR;
            }

            // Only the single Set-Cookie value returned here is inspected.
            String cookiesHeader = connection.getHeaderField("Set-Cookie");
            if (cookiesHeader != null)
            {
                // Splitting "SACSID=abc; expires=...; secure" gives "SACSID=abc" first. Later
                // parts start with a space and never match, so the kept name=value pair is what
                // onLogin receives.
                String[] fields = cookiesHeader.split(";");
                for (String f : fields)
                {
                    // Both prefixes are tested because "SACSID" does not start with "ACSID".
                    if ((f.startsWith("ACSID")) || (f.startsWith("SACSID")))
                    {
                        loginCookie = f;
                        return ServerTaskResult.SUCCESS;
                    }
                }
            }

            return ServerTaskResult.SERVER_ERROR;
        }

        @Override
        protected void onPostDone()
        {
            agEndForegroundTask(this);
        }

        @Override
        protected void onPostSuccess()
        {
            loginListener.onLogin(loginCookie);
        }

        @Override
        protected void onPostConnectionError()
        {
            agShowConnectionErrorDialog();
        }

        @Override
        protected void onPostServerError()
        {
            // There is exactly one retry per agLogin call: the first server error invalidates the
            // cached token and fetches a new one. secondLoginAttempt is reset only in agLogin.
            if (!secondLoginAttempt)
            {
                secondLoginAttempt = true;
                agGetAuthToken(account, true);
            }
            else
            {
                agShowServerErrorDialog();
            }
        }
    }
}
