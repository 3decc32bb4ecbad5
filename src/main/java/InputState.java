public final class InputState
{
    // true while the Gift Store presents the gift of a finished Dress Up stage
    public static boolean pressed;
}
