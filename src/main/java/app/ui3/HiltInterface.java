package app.ui3;

/** The activity component as MainActivity's injection sees it. */
public interface HiltInterface {
}
