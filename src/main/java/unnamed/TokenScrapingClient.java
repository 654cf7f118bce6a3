/*
 * Watches pages loaded in a WebView. After each page finishes it reads the body's innerHTML
 * through JavaScript and searches it for a tokenid field value and a username field value. When a
 * tokenid match is found, both values are passed to TokenLoginHandler.onTokenFound with the
 * handler and WebView held by the callback; username is null if it has no match.
 */
package unnamed;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenScrapingClient extends WebClientBase {
    public final ClientCallback callback;
    public TokenScrapingClient(@NonNull Task initialData,
                               @NonNull ClientCallback callback) {
        super(initialData);
        this.callback = callback;
        // TaskRunner.ensureStarted is called only when the initial task is not yet ready.
        if (! initialData.isReady()) {
            TaskRunner.ensureStarted();
        }
    }
    @Override
    public final void onPageFinished(WebView v, String url) {
        if (v != null) {
            // evaluateJavascript delivers the result JSON-encoded, so quotes in the HTML arrive
            // escaped as backslash-quote; this is why both patterns match a backslash before each
            // quote.
            v.evaluateJavascript("document.body.innerHTML;", html -> {
                Matcher matcher = tokenIdPattern.matcher(html);
                if (matcher.find()) {
                    String tokenId;
                    // Each pattern has exactly one capturing group, so group 1 holds the value
                    // characters up to the next quote.
                    if (matcher.groupCount() == 1) {
                        tokenId = matcher.group(1);
                    } else {
                        tokenId = null;
                    }
                    matcher = usernamePattern.matcher(html);
                    String username;
                    if (matcher.find() && matcher.groupCount() == 1) {
                        username = matcher.group(1);
                    } else {
                        username = null;
                    }
                    // The callback must be a TokenPageCallback; any other ClientCallback type
                    // throws ClassCastException inside this JavaScript result handler.
                    TokenPageCallback pageCallback = (TokenPageCallback) callback;
                    TokenLoginHandler.onTokenFound((TokenLoginHandler) pageCallback.handler, (WebView) pageCallback.webView, tokenId, username);
                }
            });
        }
    }
    public static final Pattern tokenIdPattern =
            Pattern.compile("name=\\\\\"tokenid\\\\\"\\s+value=\\\\\"([^\"]+)\\\\\"");
    public static final Pattern usernamePattern =
            Pattern.compile("name=\\\\\"username\\\\\"\\s+value=\\\\\"([^\"]+)\\\\\"");
}
