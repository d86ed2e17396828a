// Stand-in for the card-reader SDK (a reader is a device that can't be had here): a simulated reader that finds the
// readers of `cardreader.readers`, collects the card of `cardreader.card` (else the configured simulated card) and
// retrieves and processes payment intents at the backend stand-in with the app's connection token.
package com.stripe.stripeterminal;

import android.content.Context;
import com.stripe.stripeterminal.external.callable.*;
import com.stripe.stripeterminal.external.models.*;
import com.stripe.stripeterminal.log.LogLevel;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Terminal {
    private static Terminal instance;
    private final ConnectionTokenProvider tokenProvider;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "card-reader"); t.setDaemon(true); return t; });
    private TerminalListener listener;
    private SimulatorConfiguration simulator;
    private Reader connected;
    private String token, card;

    private Terminal(ConnectionTokenProvider tokenProvider, TerminalListener listener) { this.tokenProvider = tokenProvider; this.listener = listener; }

    public static synchronized boolean isInitialized() { return instance != null; }

    public static synchronized Terminal getInstance() {
        if (instance == null) throw new IllegalStateException("initTerminal must be called first");
        return instance;
    }

    public static synchronized void initTerminal(Context context, LogLevel logLevel, ConnectionTokenProvider tokenProvider, TerminalListener listener) {
        if (instance != null) throw new IllegalStateException("Terminal is already initialized");
        instance = new Terminal(tokenProvider, listener);
    }

    public void setTerminalListener(TerminalListener listener) { this.listener = listener; }

    public void setSimulatorConfiguration(SimulatorConfiguration configuration) { simulator = configuration; }

    public Reader getConnectedReader() { return connected; }

    public Cancelable discoverReaders(DiscoveryConfiguration config, DiscoveryListener discoveryListener, Callback callback) {
        AtomicBoolean canceled = new AtomicBoolean();
        run(callback::onFailure, () -> {
            // Only simulated discovery works here: any other configuration fails at once with
            // READER_NOT_FOUND, where the real SDK would scan for Bluetooth or USB hardware.
            if (!config.isSimulated) throw new TerminalException("READER_NOT_FOUND", "No reader hardware here: only simulated readers can be discovered");
            if (canceled.get()) throw new TerminalException("CANCELED", "Discovery was canceled");
            List<Reader> found = new ArrayList<>();
            for (String serial : System.getProperty("cardreader.readers", "SIM-READER-01,SIM-READER-02").split(",")) found.add(new Reader(serial.trim()));
            // The readers are reported once and the discovery callback succeeds right away,
            // whereas the real SDK keeps discovering until a reader is connected or discovery is
            // canceled.
            return () -> { discoveryListener.onUpdateDiscoveredReaders(found); callback.onSuccess(); };
        });
        return cancelCallback -> { canceled.set(true); cancelCallback.onSuccess(); };
    }

    /**
     * The connection configuration and reader listener are ignored, so unlike with a real reader
     * the listener never hears of updates, display messages or battery levels.
     */
    public void connectBluetoothReader(Reader reader, ConnectionConfiguration.BluetoothConnectionConfiguration config, BluetoothReaderListener readerListener, ReaderCallback callback) { connect(reader, callback); }

    public void connectUsbReader(Reader reader, ConnectionConfiguration.UsbConnectionConfiguration config, UsbReaderListener readerListener, ReaderCallback callback) { connect(reader, callback); }

    private void connect(Reader reader, ReaderCallback callback) {
        run(callback::onFailure, () -> {
            token();
            reader.id = "tmr_sim_" + reader.serialNumber.toLowerCase();
            connected = reader;
            return () -> callback.onSuccess(reader);
        });
    }

    /**
     * Retrieving and processing go by form post to the backend named by backend.url, not to
     * Stripe's API as in the real SDK.
     */
    public void retrievePaymentIntent(String clientSecret, PaymentIntentCallback callback) {
        run(callback::onFailure, () -> { PaymentIntent intent = intent(post("retrieve", clientSecret, null)); return () -> callback.onSuccess(intent); });
    }

    /**
     * Unlike the real SDK this returns no Cancelable, and the intent comes back unchanged; the
     * card number is only kept for processPayment.
     */
    public void collectPaymentMethod(PaymentIntent paymentIntent, PaymentIntentCallback callback) {
        run(callback::onFailure, () -> {
            if (connected == null) throw new TerminalException("NOT_CONNECTED_TO_READER", "No reader is connected");
            String configured = System.getProperty("cardreader.card");
            card = configured != null ? configured : simulator != null ? simulator.card.number : "4242424242424242";
            return () -> callback.onSuccess(paymentIntent);
        });
    }

    public void processPayment(PaymentIntent paymentIntent, PaymentIntentCallback callback) {
        run(callback::onFailure, () -> {
            if (card == null) throw new TerminalException("INVALID_REQUIRED_PARAMETER", "No card has been collected");
            PaymentIntent intent = intent(post("process", paymentIntent.clientSecret, card));
            card = null;
            return () -> callback.onSuccess(intent);
        });
    }

    /** Runs a step on the reader's thread; its result (or failure) is handed to the app outside the try. */
    private void run(Consumer<TerminalException> fail, Callable<Runnable> step) {
        worker.execute(() -> {
            Runnable done;
            try {
                done = step.call();
            } catch (Exception e) {
                TerminalException t = e instanceof TerminalException ? (TerminalException) e : new TerminalException("UNEXPECTED_SDK_ERROR", String.valueOf(e.getMessage()));
                done = () -> fail.accept(t);
            }
            done.run();
        });
    }

    private String token() throws TerminalException {
        if (token != null) return token;
        CompletableFuture<String> answer = new CompletableFuture<>();
        tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
            public void onSuccess(String t) { answer.complete(t); }
            public void onFailure(ConnectionTokenException e) { answer.completeExceptionally(e); }
        });
        try {
            return token = answer.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw new TerminalException("CONNECTION_TOKEN_PROVIDER_ERROR", e.getCause().getMessage());
        } catch (Exception e) {
            throw new TerminalException("CONNECTION_TOKEN_PROVIDER_ERROR", "No connection token: " + e);
        }
    }

    private JSONObject post(String action, String clientSecret, String cardNumber) throws Exception {
        String form = "client_secret=" + URLEncoder.encode(clientSecret, UTF_8) + "&connection_token=" + URLEncoder.encode(token(), UTF_8)
                + (cardNumber == null ? "" : "&card_number=" + URLEncoder.encode(cardNumber, UTF_8));
        String base = System.getProperty("backend.url", "https://api.backend.example/V2/public/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "api/pg/terminal/payment-intent/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(UTF_8)); }
        int code = c.getResponseCode();
        JSONObject body;
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) { body = new JSONObject(new String(in.readAllBytes(), UTF_8)); }
        if (code >= 400) throw new TerminalException(cardNumber != null && code == 400 ? "DECLINED_BY_STRIPE_API" : "STRIPE_API_ERROR", body.optString("message", "HTTP " + code));
        return body;
    }

    private static PaymentIntent intent(JSONObject o) throws Exception { return new PaymentIntent(o.getString("id"), o.getString("client_secret")); }
}
