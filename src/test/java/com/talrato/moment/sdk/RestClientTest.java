package com.talrato.moment.sdk;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.talrato.moment.AppHarness;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.JsonHandler;
import com.talrato.moment.sdk.model.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/** The REST client's error path (every other test runs its signed, encrypted requests). */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

  /** A session the server no longer knows (error 13) logs in again with the stored credentials, and requests go on. */
  @Test
  public void refusedSessionLogsInAgainWithTheStoredCredentials() {
    AppHarness.startAsGuest();
    String token = AccountStore.accessToken;
    MomentApi.setCredentials(AccountStore.getUserIdHash(), "expired-session");
    UserApi.getUserStatus();
    AppHarness.waitFor(() -> !token.equals(AccountStore.accessToken) && AccountStore.accessToken.equals(MomentApi.client.authorization));

    AtomicReference<UserStatus> status = new AtomicReference<>();
    UserApi.getUserStatus().then(new ResponseHandler<UserStatus>() {
      @Override public void onResult(UserStatus result) {
        status.set(result);
      }
    });
    AppHarness.waitFor(() -> status.get() != null);
    assertNotEquals(0L, status.get().recordTime.createdAt);
  }

  /** An answer that passes a handler before the caller has linked the next one (a fast server) reaches that one when it is linked. */
  @Test
  public void answerBeforeTheNextHandlerIsLinkedReachesIt() {
    AppHarness.startAsGuest();
    AtomicReference<UserStatus> first = new AtomicReference<>(), second = new AtomicReference<>();
    ResponseHandler<UserStatus> handler = new ResponseHandler<UserStatus>() {
      @Override public void onResult(UserStatus result) {
        first.set(result);
        complete(result);
      }
    };
    UserApi.getUserStatus().then(handler);
    AppHarness.waitFor(() -> first.get() != null);
    handler.then(new ResponseHandler<UserStatus>() {
      @Override public void onResult(UserStatus result) {
        second.set(result);
      }
    });
    assertSame(first.get(), second.get());
  }

  /** An answer that is no JSON (a proxy's HTML error page) fails the request instead of leaving its caller waiting. */
  @Test
  public void answerThatIsNoJsonFailsTheRequest() {
    Pipeline pipeline = new Pipeline(MomentApi.request("s2", "users/status"));
    AtomicReference<ResponseException> failure = new AtomicReference<>();
    pipeline.getFirst().then(new JsonHandler()).then(new ResponseHandler<JSONObject>() {
      @Override public void onResult(JSONObject result) { }

      @Override public void failWith(ResponseException e) {
        failure.set(e);
      }
    });
    pipeline.dispatch(pipeline.getFirst(), "<html><body>502 Bad Gateway</body></html>");
    assertNotNull(failure.get());
  }
}
