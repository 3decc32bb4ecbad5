/**
 * PuzzleScreen sets it only when a Dress Up stage's last puzzle is solved.
 */
public final class StageGift
{
    // true while the Gift Store presents the gift of a finished Dress Up stage
    public static boolean showing;
}
