/*
 * Starts JavaFX once, opens the window through Main.start on the FX thread, and drives it by
 * control id. Each test builds a fresh Stage, so windows from earlier tests stay open. onFx runs
 * each UI step on the FX thread and blocks the test thread until it finishes. Generated tokens are
 * checked with a CryptoUtil built from the same key that was given to the application. The
 * blank-input test queues its click and polls for the warning dialog, because the dialog blocks
 * the FX thread.
 */
package br.com.zalmeto.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the window as Main opens it; needs a display (xvfb-run on a machine without one).
 */
class GeneratorViewTest {

	private static final String SAMPLE_JSON = "{\"productCode\":200002,\"sku\":\"MPME-2002861-PRE-100006-0000301\","
			+ "\"price\":{\"ranges\":[{\"rangeStart\":1,\"rangeEnd\":null,\"priceValue\":280.0}]}}";

	@BeforeAll
	static void startFx() {
		// The generate test expects tokens that validate under "view-key", so this must be set
		// before any Main starts.
		System.setProperty("sign.key", "view-key");
		// Without this, closing the last window could shut the FX toolkit down between tests.
		Platform.setImplicitExit(false);
		// Platform.startup may be called only once per JVM, so it runs from the static @BeforeAll.
		Platform.startup(() -> {
		});
	}

	/**
	 * An exception or failed assertion inside the callable comes back as an ExecutionException. A
	 * callable that runs longer than 10 seconds fails the test with a TimeoutException.
	 */
	private static <T> T onFx(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	private static Scene startMain() throws Exception {
		return onFx(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			assertEquals("Hashcode Generator", stage.getTitle());
			return stage.getScene();
		});
	}

	@Test
	void startShowsTheThreeControls() throws Exception {
		Scene scene = startMain();

		assertTrue(((TextArea) scene.lookup("#txtJsonItemHashCode")).getText().contains("\"productCode\":200002"));
		assertNotNull(scene.lookup("#btnGenerate"));
		assertNotNull(scene.lookup("#txtHashCode"));
	}

	@Test
	void generateShowsTokenSignedWithTheSignKey() throws Exception {
		Scene scene = startMain();

		// The click and the read share one FX task, so the text is read after the button's handler
		// has run.
		String token = onFx(() -> {
			((Button) scene.lookup("#btnGenerate")).fire();
			return ((TextArea) scene.lookup("#txtHashCode")).getText();
		});

		assertTrue(new CryptoUtil("view-key").isHashCodeValid(token, SAMPLE_JSON));
		assertFalse(new CryptoUtil("other-key").isHashCodeValid(token, SAMPLE_JSON));
	}

	@Test
	void blankJsonWarnsAndGivesNoToken() throws Exception {
		Scene scene = startMain();
		onFx(() -> {
			((TextArea) scene.lookup("#txtJsonItemHashCode")).setText("  \n ");
			return null;
		});

		// The warning waits for its OK on the FX thread, so the click is queued, not awaited.
		Platform.runLater(((Button) scene.lookup("#btnGenerate"))::fire);
		DialogPane warning = null;
		// Polls at most 100 times, 100 ms apart, about 10 seconds in all, until a dialog window
		// appears.
		for (int i = 0; i < 100 && warning == null; i++) {
			Thread.sleep(100);
			warning = onFx(() -> Window.getWindows().stream()
					.filter(window -> window.getScene().getRoot() instanceof DialogPane)
					.map(window -> (DialogPane) window.getScene().getRoot()).findFirst().orElse(null));
		}

		assertNotNull(warning);
		assertEquals("Json is required!!", warning.getContentText());
		// This effectively final copy lets the lambda below use the warning.
		DialogPane shown = warning;
		onFx(() -> {
			((Button) shown.lookupButton(ButtonType.OK)).fire();
			return null;
		});
		// The blank input must leave the hash field empty.
		assertEquals("", ((TextArea) scene.lookup("#txtHashCode")).getText());
	}

}
