import org.junit.Test;
import org.junit.runner.RunWith;
import static org.junit.Assert.*;
@RunWith(EmuRunner.class)
public class BootTest {
  @Test public void boots() throws Exception {
    Phone.boot();
    System.out.println("state=" + Game2.currentState + " loader=" + Game2.class.getClassLoader());
    Phone.steps(5); Phone.press(Phone.FIRE); Phone.steps(3);
    System.out.println("state=" + Game2.currentState);
  }
}
