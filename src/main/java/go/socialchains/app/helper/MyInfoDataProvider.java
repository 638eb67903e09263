/*
 * Supplies the fixed option lists for the interests and sports pickers of
 * CommonItemSelectionFragment, chosen by its TYPE value. The singleton holds no state, and each
 * list method builds a fresh ArrayList on every call. A caller may therefore sort, filter or edit
 * what it gets without changing later results. Entries keep insertion order, with Other added last
 * in both lists, and the strings are the literal display text.
 */
package go.socialchains.app.helper;

import go.socialchains.app.views.dialogue.bottomSheet.commonItemSelector.CommonItemSelectionFragment;

import java.util.ArrayList;
import java.util.List;

public class MyInfoDataProvider {

    private static final MyInfoDataProvider ourInstance = new MyInfoDataProvider();

    /**
     * An eager singleton; synchronized only guards a read of an already-built final field.
     */
    public synchronized static MyInfoDataProvider getInstance() {
        return ourInstance;
    }

    public List<String> getIntrests() {

        // Seventy entries, some overlapping with sports, such as Fishing and Skiing, so code that
        // merges selections from both lists can see repeated text.
        List<String> options = new ArrayList<>();
        options.add("Acting");
        options.add("Art & Photography");
        options.add("Beach");
        options.add("Betting");
        options.add("Biking");
        options.add("Boating");
        options.add("Bowling");
        options.add("Broadway");
        options.add("Camping");
        options.add("Cars");
        options.add("Charity/Volunteer");
        options.add("Church Activities");
        options.add("Collecting");
        options.add("Computers");
        options.add("Concerts");
        options.add("Cooking");
        options.add("Crafts");
        options.add("Dance");
        options.add("Family");
        options.add("Family Time");
        options.add("Fashion");
        options.add("Fine Arts");
        options.add("Fishing");
        options.add("Gaming");
        options.add("Gardening");
        options.add("Horseriding");
        options.add("Hiking");
        options.add("Horseback Riding");
        options.add("Hunting");
        options.add("Jewelry Making");
        options.add("Legos");
        options.add("Literature");
        options.add("Listening to Music");
        options.add("Mentoring");
        options.add("Motorcycling");
        options.add("Movies");
        options.add("Mountaineering");
        options.add("Museums");
        options.add("Music");
        options.add("Painting");
        options.add("Pets");
        options.add("Playing Music");
        options.add("Poker");
        options.add("Pottery");
        options.add("Racing");
        options.add("Rafting");
        options.add("Reading");
        options.add("Restaurant");
        options.add("Robotics");
        options.add("Rock Climbing");
        options.add("Running");
        options.add("Sculpting");
        options.add("Sewing");
        options.add("Shopping");
        options.add("Singing");
        options.add("Skiing");
        options.add("Sleeping");
        options.add("Snowboarding");
        options.add("Surfing");
        options.add("Socializing");
        options.add("Theater");
        options.add("Travel");
        options.add("TV");
        options.add("Video games");
        options.add("Walking/Hiking");
        options.add("Wakeboarding");
        options.add("Weightlifting");
        options.add("Writing");
        options.add("Yoga");
        // Other is added last, so it ends up at the end of any picker that keeps this order.
        options.add("Other");
        return options;
    }

    public List<String> getSports() {

        // Twenty-eight entries including Other, in insertion order.
        List<String> options = new ArrayList<>();
        options.add("American Football");
        options.add("Archery");
        options.add("Athletics");
        options.add("Badminton");
        options.add("Baseball");
        options.add("Basketball");
        options.add("Boxing");
        options.add("Cricket");
        options.add("Cycling");
        options.add("Field Hockey");
        options.add("Fishing");
        options.add("Football");
        options.add("Formula 1/NASCAR");
        options.add("Golf");
        options.add("Gymnastics");
        options.add("Horse Racing");
        options.add("Hockey");
        options.add("Ice Hockey");
        options.add("Rugby");
        options.add("Shooting");
        options.add("Skiing");
        options.add("Snooker/Pool/Billiards");
        options.add("Softball");
        options.add("Swimming");
        options.add("Table Tennis");
        options.add("Tennis");
        options.add("Wrestling");
        options.add("Other");

        return options;

    }

    public List<String> getData(CommonItemSelectionFragment.TYPE DIALOGUETYPE) {

        // Identity comparison on the enum constants; a null type or any other TYPE value falls
        // through to a new empty list, never null.
        if (DIALOGUETYPE == CommonItemSelectionFragment.TYPE.INTERESTS) {
            return getIntrests();
        } else if (DIALOGUETYPE == CommonItemSelectionFragment.TYPE.SPORTS) {
            return getSports();
        } else {
            return new ArrayList<>();
        }
    }
}
