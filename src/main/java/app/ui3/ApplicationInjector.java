package app.ui3;

/** The application component as the application's injection sees it. */
public interface ApplicationInjector {
}
