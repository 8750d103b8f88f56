package obtator.trader.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

class JavaFxStartTest {

    /** After the launcher's start of the toolkit, JavaFX runs tasks (the bulletin view needs it). */
    @Test
    void toolkitRunsTasksAfterStart() throws Exception {
        UiComponents.initJavaFxToolkit();
        CountDownLatch ran = new CountDownLatch(1);
        Platform.runLater(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
