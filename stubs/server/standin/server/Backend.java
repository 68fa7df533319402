/*
 * Part of the stand-in server (see StandInServer): the app's backend itself. Data live in memory,
 * seeded from stubs/server/seed.json; every endpoint works on what the app sends. One request at a
 * time (handle is synchronized).
 *
 * /api/ requests need the header AppKey; all but deviceregistration, checkappupdate, login and
 * country/get also need "Authorization: Bearer <token>" (else 401 {"message"}). Boolean replies are
 * {"status":true} or {"status":false,"message"}. Where the app parses the reply into a model
 * (getdetails, racestart, racecomplete, history/create) a refusal is a 4xx {"message"} instead.
 * Event status for a user: 3 not registered, 2 go to start, 1 approval pending. Results:
 * checkpoints completed = those reported through racedata other than the start; bonus = their
 * bonus sum; breaks = the larger of the summed overSpeedDuration and the breakdown intervals;
 * penalty = breaks x overSpeedPenalty; score = completed x pointsPerCheckpoint + bonus - penalty.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Backend {

    /** One HTTP request as the server received it; header names are lower case. */
    record Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
    }

    record Reply(int code, String type, byte[] body) {
    }

    /** A refusal: the HTTP code with {"message"}, or (withStatus) 200 {"status":false,"message"}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final boolean withStatus;

        Refusal(int code, String message, boolean withStatus) {
            super(message);
            this.code = code;
            this.withStatus = withStatus;
        }
    }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private static final DateTimeFormatter STAMP_MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT);

    /** Every route as "METHOD path"; "{}" stands for the last path segment. */
    private static final String[] ROUTES = {
        "POST /api/user/deviceregistration", "GET /api/user/checkappupdate", "POST /api/user/login",
        "POST /api/user/logout", "POST /api/user/contactus", "PUT /api/user/profileupdate", "GET /api/user/get",
        "GET /api/user/get/nearbyevents", "GET /api/user/getdetails/{}", "GET /api/user/get/result/all",
        "GET /api/user/race/history", "POST /api/user/race/history/create", "PUT /api/user/race/history/update",
        "PUT /api/user/race/history/delete/{}", "POST /api/user/participate", "POST /api/user/race/racestart/v1/{}",
        "POST /api/user/race/racedata", "POST /api/user/race/racecomplete", "POST /api/user/race/update/location/v1",
        "POST /api/user/race/review/create", "GET /api/user/country/get"
    };
    private static final String[] WITH_TAIL = {
        "/api/user/getdetails/", "/api/user/race/history/delete/", "/api/user/race/racestart/v1/"
    };

    private final Path seedFile;

    private Map<String, Object> settings;
    private List<Object> countries;
    private Map<String, Map<String, Object>> events;
    private Map<String, Map<String, Object>> users;          // by email
    private Map<String, String> tokens;                      // token -> email
    private Map<String, Object> devices;                     // mobileDeviceId -> {deviceAppId, ...}
    private Map<Long, Map<String, Object>> crews;            // by id; each holds its owner's email
    private Map<String, Map<String, Object>> participations; // by participationUID
    private Map<String, Map<Long, Map<String, Object>>> raceData;   // participationUID -> endCheckPointId -> entry
    private Map<String, Map<Long, Map<String, Object>>> locations;  // participationUID -> row id -> row
    private List<Object> messages;
    private List<Object> reviews;
    private Map<String, Map<String, Object>> failures;       // test control: path prefix -> {times, code, message}
    private long nextDevice;
    private long nextCrew;
    private long nextParticipation;

    Backend(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        load();
    }

    // ---------------------------------------------------------------- seed

    private void load() throws IOException {
        Map<String, Object> seed = obj(resolveTimes(Json.parse(Files.readString(seedFile)), LocalDateTime.now()));
        settings = obj(seed.get("settings"));
        countries = list(seed.get("countries"));
        events = index(seed.get("events"), "UID");
        for (Map<String, Object> e : events.values()) {
            e.put("eventDate", str(e.get("start")));
            e.put("eventTime", str(e.get("start")).substring(11));
            e.put("endDate", str(e.get("end")));
        }
        users = index(seed.get("users"), "email");
        tokens = new LinkedHashMap<>();
        for (Map<String, Object> u : users.values()) {
            if (u.get("token") != null) {
                tokens.put(str(u.remove("token")), str(u.get("email")));
            }
        }
        crews = new LinkedHashMap<>();
        for (Map<String, Object> c : index(seed.get("crews"), "id").values()) {
            crews.put(num(c.get("id"), 0), c);
        }
        nextCrew = crews.keySet().stream().mapToLong(id -> id + 1).max().orElse(1);
        participations = index(seed.get("participations"), "participationUID");
        devices = new LinkedHashMap<>();
        raceData = new LinkedHashMap<>();
        locations = new LinkedHashMap<>();
        messages = new ArrayList<>();
        reviews = new ArrayList<>();
        failures = new LinkedHashMap<>();
        nextDevice = 1;
        nextParticipation = 5001;
        // Seeded finished races go through the same code as the app's uploads.
        for (Object o : list(seed.get("finishedRaces"))) {
            Map<String, Object> race = obj(o);
            raceData(str(race.get("email")), obj(race.get("raceData")));
            raceComplete(str(race.get("email")), obj(race.get("complete")));
        }
    }

    private static Map<String, Map<String, Object>> index(Object seedList, String key) {
        Map<String, Map<String, Object>> byKey = new LinkedHashMap<>();
        for (Object o : list(seedList)) {
            byKey.put(str(obj(o).get(key)), obj(o));
        }
        return byKey;
    }

    /** Replaces every string "@N" by the time N minutes from now (STAMP). */
    private static Object resolveTimes(Object value, LocalDateTime now) {
        if (value instanceof Map) {
            obj(value).replaceAll((k, v) -> resolveTimes(v, now));
        } else if (value instanceof List) {
            list(value).replaceAll(v -> resolveTimes(v, now));
        } else if (value instanceof String && ((String) value).matches("@-?\\d+")) {
            return now.plusMinutes(Long.parseLong(((String) value).substring(1))).format(STAMP);
        }
        return value;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply handle(Request q) {
        try {
            if (q.path().startsWith("/standin/")) {
                return control(q);
            }
            Reply injected = injectedFailure(q.path());
            if (injected != null) {
                return injected;
            }
            if (q.path().equals("/maps/api/distancematrix/json")) {
                return distanceMatrix(q.query());
            }
            if (q.path().startsWith("/api/")) {
                return api(q);
            }
            refuseIf(!q.method().equals("GET"), 405, q.method() + " is not allowed on " + q.path());
            if (q.path().endsWith(".kml")) {
                String uid = q.path().substring(q.path().lastIndexOf('/') + 1, q.path().length() - 4);
                refuseIf(!events.containsKey(uid), 404, "No route for " + uid);
                return new Reply(200, "application/vnd.google-earth.kml+xml", Media.kml(events.get(uid)).getBytes(StandardCharsets.UTF_8));
            }
            refuseIf(!q.path().matches("/.+\\.(png|jpe?g|gif|webp)"), 404, "Not found: " + q.path());
            return new Reply(200, "image/png", Media.png(q.path()));
        } catch (Refusal r) {
            return json(r.code, r.withStatus ? map("status", false, "message", r.getMessage()) : map("message", r.getMessage()));
        } catch (IllegalArgumentException e) {
            return json(400, map("message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(500, map("message", "Stand-in server error: " + e));
        }
    }

    private Reply api(Request q) {
        refuseIf(!str(settings.get("appKey")).equals(q.headers().get("appkey")), 403, "Unknown app key");
        String path = q.path();
        String tail = null;
        for (String prefix : WITH_TAIL) {
            if (path.startsWith(prefix) && path.length() > prefix.length()) {
                tail = path.substring(prefix.length());
                path = prefix + "{}";
            }
        }
        String route = q.method() + " " + path;
        Map<String, Object> body = q.body().trim().isEmpty() ? new LinkedHashMap<>() : obj(Json.parse(q.body()));
        switch (route) {
            case "POST /api/user/deviceregistration": return registerDevice(body);
            case "GET /api/user/checkappupdate": return checkAppUpdate(q.query().get("version"));
            case "POST /api/user/login": return login(body);
            case "GET /api/user/country/get": return json(200, countries);
            default:
        }
        boolean known = false;
        for (String r : ROUTES) {
            known |= r.endsWith(" " + path);
        }
        refuseIf(!known, 404, "Not found: " + q.path());
        String email = user(q);
        switch (route) {
            case "POST /api/user/logout":
                tokens.remove(token(q));
                return ok();
            case "POST /api/user/contactus": return contactUs(email, body);
            case "PUT /api/user/profileupdate": return updateProfile(email, body);
            case "GET /api/user/get": return json(200, userEvents(email));
            case "GET /api/user/get/nearbyevents": return json(200, nearbyEvents(email, q.query()));
            case "GET /api/user/getdetails/{}": return eventDetails(email, tail);
            case "GET /api/user/get/result/all": return json(200, results(email));
            case "GET /api/user/race/history": return json(200, crewList(email));
            case "POST /api/user/race/history/create": return createCrew(email, body);
            case "PUT /api/user/race/history/update": return updateCrew(email, body);
            case "PUT /api/user/race/history/delete/{}": return deleteCrew(email, tail);
            case "POST /api/user/participate": return participate(email, body);
            case "POST /api/user/race/racestart/v1/{}": return raceStart(email, tail);
            case "POST /api/user/race/racedata": return raceData(email, body);
            case "POST /api/user/race/racecomplete": return raceComplete(email, body);
            case "POST /api/user/race/update/location/v1": return storeLocations(email, body);
            case "POST /api/user/race/review/create": return review(email, body);
            default: throw new Refusal(405, q.method() + " is not allowed on " + q.path(), false);
        }
    }

    private static String token(Request q) {
        String auth = q.headers().get("authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    /** The signed-in user's email, or 401 for an unknown or absent token. */
    private String user(Request q) {
        String email = token(q) == null ? null : tokens.get(token(q));
        refuseIf(email == null, 401, "Your session has expired. Please sign in again.");
        return email;
    }

    // ---------------------------------------------------------------- device, update, account

    private Reply registerDevice(Map<String, Object> body) {
        String deviceId = str(body.get("mobileDeviceId"));
        refuseIf(blank(deviceId), 200, "mobileDeviceId is required");
        Map<String, Object> device = obj(devices.computeIfAbsent(deviceId, k -> map("deviceAppId", nextDevice++)));
        for (String key : new String[] {"modelName", "appVersion", "osVersion"}) {
            device.put(key, body.get(key));
        }
        return json(200, map("deviceAppId", device.get("deviceAppId")));
    }

    /** 2 (forced) below minimumVersion, 1 (optional) below currentVersion, else 0. */
    private Reply checkAppUpdate(String version) {
        long asked = num(version, -1);
        refuseIf(version == null || asked < 0, 200, "version must be a number");
        int status = asked < num(settings.get("minimumVersion"), 0) ? 2 : asked < num(settings.get("currentVersion"), 0) ? 1 : 0;
        return json(200, map("appUpdateStatus", status, "accuracyThreshold", settings.get("accuracyThreshold"),
                "angleOffset", settings.get("angleOffset"), "availabilityTimeOffset", settings.get("availabilityTimeOffset")));
    }

    /** Registers the user on first login; status 1 when name and mobile number are known, else 2. */
    private Reply login(Map<String, Object> body) {
        refuseIf(blank(str(body.get("email"))), 200, "An email address is needed to sign in");
        refuseIf(blank(str(body.get("token"))), 200, "The sign-in token is missing");
        String email = str(body.get("email")).trim().toLowerCase(Locale.ROOT);
        Map<String, Object> u = users.computeIfAbsent(email, k -> map("email", k));
        refuseIf(u.get("blocked") != null, 200, str(u.get("blocked")));
        for (String key : new String[] {"name", "imagePath"}) {
            if (blank(str(u.get(key)))) {
                u.put(key, body.get(key));
            }
        }
        u.put("tokenType", body.get("tokenType"));
        u.put("deviceAppId", body.get("deviceAppId"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        boolean complete = !blank(str(u.get("name"))) && !blank(str(u.get("mobileNumber")));
        return json(200, map("status", complete ? 1 : 2, "token", token));
    }

    private Reply contactUs(String email, Map<String, Object> body) {
        failIf(blank(str(body.get("message"))), "Please write a message");
        messages.add(map("user", email, "name", body.get("name"), "email", body.get("email"),
                "message", body.get("message"), "time", now()));
        return ok();
    }

    private Reply updateProfile(String email, Map<String, Object> body) {
        failIf(blank(str(body.get("name"))), "Name is required");
        for (String key : new String[] {"name", "latitude", "longitude", "state", "country", "city", "pincode",
                "mobileNumber", "countryCode", "gender"}) {
            if (body.containsKey(key)) {
                users.get(email).put(key, body.get(key));
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- events

    /** The user's joined events that have not ended, soonest first. */
    private List<Object> userEvents(String email) {
        return events.values().stream().filter(e -> !ended(e) && participationOf(email, str(e.get("UID"))) != null)
                .sorted(Comparator.comparing(e -> str(e.get("start")))).map(e -> (Object) eventJson(e, email))
                .collect(Collectors.toList());
    }

    /** Events not yet ended within the radius of the point, nearest first. */
    private List<Object> nearbyEvents(String email, Map<String, String> query) {
        double[] at = latLng(query.get("latitude") + "," + query.get("longitude"));
        refuseIf(at == null, 400, "latitude and longitude are required");
        double radius = dbl(settings.get("nearbyRadiusKm"), 25) * 1000;
        Function<Map<String, Object>, Double> distance =
                e -> metres(at[0], at[1], dbl(e.get("latitude"), 0), dbl(e.get("longitude"), 0));
        return events.values().stream().filter(e -> !ended(e) && distance.apply(e) <= radius)
                .sorted(Comparator.comparing(distance)).map(e -> (Object) eventJson(e, email))
                .collect(Collectors.toList());
    }

    private Reply eventDetails(String email, String uid) {
        Map<String, Object> e = events.get(uid);
        refuseIf(e == null, 404, "Event not found");
        e.put("viewCount", num(e.get("viewCount"), 0) + 1);
        return json(200, eventJson(e, email));
    }

    /** The event as EventModel reads it, with this user's status, participation and number. */
    private Map<String, Object> eventJson(Map<String, Object> e, String email) {
        String uid = str(e.get("UID"));
        Map<String, Object> p = participationOf(email, uid);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[] {"UID", "eventName", "organizerName", "duration", "viewCount", "eventTime",
                "eventDate", "endDate", "logoPath", "description", "distanceUnit", "latitude", "longitude", "type",
                "startType", "images", "categories", "classes", "groups", "confirmation", "speedLimit", "geoCircle"}) {
            out.put(key, e.get(key));
        }
        out.put("status", p == null ? 3 : p.get("status"));
        out.put("participatedUserCount", participants(uid));
        out.put("isTeamMember", p == null ? 2 : num(p.get("isTeamMember"), 2));
        if (p != null) {
            out.put("participationUID", p.get("participationUID"));
            out.put("participantNumber", p.get("participantNumber"));
        }
        return out;
    }

    private boolean ended(Map<String, Object> e) {
        return str(e.get("end")).compareTo(now()) < 0;
    }

    private Map<String, Object> participationOf(String email, String eventUID) {
        for (Map<String, Object> p : participations.values()) {
            if (email.equals(p.get("email")) && eventUID.equals(p.get("eventUID"))) {
                return p;
            }
        }
        return null;
    }

    private long participants(String eventUID) {
        return participations.values().stream().filter(p -> eventUID.equals(p.get("eventUID"))).count();
    }

    // ---------------------------------------------------------------- crews and participation

    private List<Object> crewList(String email) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : crews.values()) {
            if (email.equals(c.get("email"))) {
                Map<String, Object> copy = new LinkedHashMap<>(c);
                copy.remove("email");
                out.add(copy);
            }
        }
        return out;
    }

    private static String crewProblem(Map<String, Object> body) {
        return blank(str(body.get("crewName"))) ? "Crew name is required"
                : blank(str(body.get("mobileNumber"))) ? "Mobile number is required"
                : num(body.get("crewCount"), 0) < 1 ? "A crew has at least one member" : null;
    }

    private static void copyCrew(Map<String, Object> body, Map<String, Object> crew) {
        for (String key : new String[] {"crewName", "crewMember", "mobileNumber", "countryCode", "crewCount", "vehicleNumber"}) {
            if (body.containsKey(key)) {
                crew.put(key, body.get(key));
            }
        }
    }

    private Map<String, Object> ownCrew(String email, Object id) {
        Map<String, Object> crew = crews.get(num(id, -1));
        return crew != null && email.equals(crew.get("email")) ? crew : null;
    }

    private Reply createCrew(String email, Map<String, Object> body) {
        refuseIf(crewProblem(body) != null, 400, crewProblem(body));
        long id = nextCrew++;
        Map<String, Object> crew = map("email", email, "id", id, "crewName", null, "crewMember", null, "mobileNumber", null,
                "countryCode", 0, "crewCount", 0, "vehicleNumber", null, "classId", null, "groupId", null,
                "categoryId", null, "reference", null);
        copyCrew(body, crew);
        crews.put(id, crew);
        return json(200, map("id", id));
    }

    private Reply updateCrew(String email, Map<String, Object> body) {
        Map<String, Object> crew = ownCrew(email, body.get("id"));
        failIf(crew == null, "Crew not found");
        failIf(crewProblem(body) != null, crewProblem(body));
        copyCrew(body, crew);
        return ok();
    }

    private Reply deleteCrew(String email, String id) {
        failIf(ownCrew(email, id) == null, "Crew not found");
        crews.remove(num(id, -1));
        return ok();
    }

    /** Records a participation: status 2 for an open event (confirmation 1), else 1 (approval pending). */
    private Reply participate(String email, Map<String, Object> body) {
        Map<String, Object> e = events.get(str(body.get("eventUID")));
        failIf(e == null, "Event not found");
        failIf(ended(e), "Registration for this event has closed");
        Map<String, Object> crew = ownCrew(email, body.get("crewId"));
        failIf(crew == null, "Please select a crew");
        failIf(participationOf(email, str(e.get("UID"))) != null, "You have already joined this event");
        String[][] choices = {{"classId", "classes", "class"}, {"groupId", "groups", "group"}, {"categoryId", "categories", "category"}};
        for (String[] c : choices) {
            List<Object> offered = list(e.get(c[1]));
            failIf(!offered.isEmpty() && !offers(offered, str(body.get(c[0]))), "Please choose a " + c[2]);
        }
        String uid = "PU-" + nextParticipation++;
        participations.put(uid, map("participationUID", uid, "email", email, "eventUID", e.get("UID"),
                "crewId", crew.get("id"), "classId", body.get("classId"), "groupId", body.get("groupId"),
                "categoryId", body.get("categoryId"), "reference", body.get("reference"),
                "status", num(e.get("confirmation"), 1) == 1 ? 2 : 1,
                "participantNumber", String.valueOf(101 + participants(str(e.get("UID")))), "isTeamMember", 2));
        for (String key : new String[] {"classId", "groupId", "categoryId", "reference"}) {
            crew.put(key, body.get(key));
        }
        return ok();
    }

    /** True when the choice names one of the offered {id, value} options by id or by value. */
    private static boolean offers(List<Object> offered, String choice) {
        return choice != null && offered.stream().map(Backend::obj)
                .anyMatch(o -> choice.equals(str(o.get("id"))) || choice.equalsIgnoreCase(str(o.get("value"))));
    }

    // ---------------------------------------------------------------- the race

    private Map<String, Object> ownParticipation(String email, String uid, boolean booleanReply) {
        Map<String, Object> p = uid == null ? null : participations.get(uid);
        p = p != null && email.equals(p.get("email")) ? p : null;
        if (p == null) {
            throw new Refusal(booleanReply ? 200 : 404, "No participation " + uid + " for this account", booleanReply);
        }
        return p;
    }

    /** Builds the RaceTrackingModel for the participation from its event's checkpoints. */
    private Reply raceStart(String email, String uid) {
        Map<String, Object> p = ownParticipation(email, uid, false);
        Map<String, Object> e = events.get(str(p.get("eventUID")));
        refuseIf(num(p.get("status"), 0) == 1, 400, "Your entry is waiting for the organizer's approval");
        refuseIf(p.get("result") != null, 400, "This race has already been completed");
        refuseIf(ended(e), 400, "This event has ended");
        // A new start begins a new attempt: what an earlier attempt uploaded is dropped.
        raceData.remove(uid);
        locations.remove(uid);
        p.put("startedAt", now());
        List<Object> checkpoints = new ArrayList<>();
        for (Object o : list(e.get("checkpoints"))) {
            Map<String, Object> cp = new LinkedHashMap<>(obj(o));
            cp.putAll(map("is_completed", false, "resultUploaded", false, "startCheckPointTimeStamp", "",
                    "endCheckPointTimeStamp", "", "startCheckPointId", 0, "speed", 0, "overSpeedPeriod", 0,
                    "gpsAccuracy", 0, "bearingAngle", 0, "partnerInCrime", 2, "isAvailable", true));
            checkpoints.add(cp);
        }
        return json(200, map("is_started", false, "emergencyContactNumber", e.get("emergencyContactNumber"),
                "kmlUrl", "kml/" + e.get("UID") + ".kml", "overSpeedPeriod", e.get("overSpeedPeriod"),
                "killedTimeStamp", new ArrayList<>(), "breakdownTimeStamp", new ArrayList<>(),
                "eventModel", eventJson(e, email), "checkpoints", checkpoints, "distanceCovered", 0.0, "status", 0,
                "speedBreakCount", 0, "totalAverageSpeed", 0, "maximumSpeed", 0, "gpsAccuracy", 0,
                "backgroundPutCount", 0, "clueCount", 0, "actualClueCount", 0));
    }

    /** Stores the reported checkpoints of the participation, one entry per endCheckPointId. */
    private Reply raceData(String email, Map<String, Object> body) {
        String uid = str(body.get("participationUID"));
        Map<String, Object> p = ownParticipation(email, uid, true);
        List<Object> entries = list(body.get("raceData"));
        failIf(entries.isEmpty(), "raceData is empty");
        List<Long> ids = new ArrayList<>();
        for (Object o : list(events.get(str(p.get("eventUID"))).get("checkpoints"))) {
            ids.add(num(obj(o).get("checkPointId"), -1));
        }
        for (Object o : entries) {
            failIf(!ids.contains(num(obj(o).get("endCheckPointId"), -1)), "Unknown checkpoint " + str(obj(o).get("endCheckPointId")));
        }
        Map<Long, Map<String, Object>> stored = raceData.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        for (Object o : entries) {
            stored.put(num(obj(o).get("endCheckPointId"), -1), obj(o));
        }
        return ok();
    }

    /** Stores GPS points of the participation, one per row id (a row sent again replaces itself). */
    private Reply storeLocations(String email, Map<String, Object> body) {
        String uid = str(body.get("participationUID"));
        ownParticipation(email, uid, true);
        List<Object> rows = list(body.get("locationData"));
        for (Object o : rows) {
            failIf(!(obj(o).get("latitude") instanceof Number) || !(obj(o).get("longitude") instanceof Number),
                    "Every location needs a latitude and a longitude");
        }
        Map<Long, Map<String, Object>> stored = locations.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        for (Object o : rows) {
            stored.put(num(obj(o).get("id"), stored.size()), obj(o));
        }
        return ok();
    }

    /**
     * Computes the result from what was received for the participation: the checkpoints reported
     * through racedata, the GPS points from update/location (or the reported distance, whichever is
     * longer, as the points may still be on their way), and the summary the app sends here.
     */
    private Reply raceComplete(String email, Map<String, Object> body) {
        String uid = str(body.get("participationUID"));
        Map<String, Object> p = ownParticipation(email, uid, false);
        refuseIf(num(p.get("status"), 0) == 1, 400, "Your entry is waiting for the organizer's approval");
        LocalDateTime start = time(body.get("raceStartTimeStamp"));
        refuseIf(start == null, 400, "raceStartTimeStamp is required");
        Map<String, Object> e = events.get(str(p.get("eventUID")));
        Map<Long, Map<String, Object>> received = raceData.getOrDefault(uid, new LinkedHashMap<>());
        List<Map<String, Object>> done = new ArrayList<>();
        long bonus = 0;
        long breaks = 0;
        for (Object o : list(e.get("checkpoints"))) {
            Map<String, Object> cp = obj(o);
            Map<String, Object> d = received.get(num(cp.get("checkPointId"), -1));
            if (d != null) {
                breaks += num(d.get("overSpeedDuration"), 0);
                if (num(cp.get("checkPointType"), 0) != 1) {
                    done.add(map("name", cp.get("name"), "timeStamp", str(d.get("endCheckPointTimeStamp"))));
                    bonus += num(cp.get("bonus"), 0);
                }
            }
        }
        done.sort(Comparator.comparing(m -> String.valueOf(m.get("timeStamp"))));
        breaks = Math.max(breaks, list(body.get("breakDownTimeStamp")).size());
        LocalDateTime end = time(body.get("raceEndTimeStamp"));
        if (end == null && !done.isEmpty()) {
            end = time(done.get(done.size() - 1).get("timeStamp"));
        }
        end = end == null ? LocalDateTime.now() : end;
        long seconds = Math.max(0, Duration.between(start, end).getSeconds());
        double perUnit = num(e.get("distanceUnit"), 1) == 2 ? 1609.344 : 1000;
        double distance = Math.max(pathMetres(locations.get(uid)) / perUnit, dbl(body.get("distanceCovered"), 0));
        distance = Math.round(distance * 100) / 100.0;
        long speed = seconds > 0 ? Math.round(distance * 3600 / seconds) : num(body.get("totalAverageSpeed"), 0);
        long penalty = breaks * num(settings.get("overSpeedPenalty"), 0);
        long score = Math.max(0, done.size() * num(settings.get("pointsPerCheckpoint"), 0) + bonus - penalty);
        Map<String, Object> result = map("eventName", e.get("eventName"), "organizerName", e.get("organizerName"),
                "logoPath", e.get("logoPath"), "totalDistanceCovered", distance, "averageSpeed", speed,
                "overSpeedPenalty", penalty, "startTime", start.format(STAMP), "endTime", end.format(STAMP),
                "timeTaken", String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                "participantNumber", p.get("participantNumber"), "totalScore", score, "checkpointCompleted", done.size(),
                "bonus", bonus, "status", num(body.get("status"), 0), "distanceUnit", e.get("distanceUnit"),
                "checkPoints", done, "maximumSpeed", num(body.get("maximumSpeed"), 0),
                "participationUID", uid, "eventUID", e.get("UID"));
        p.put("result", result);
        return json(200, result);
    }

    /** Length in metres of the path through the points in time order (haversine). */
    private static double pathMetres(Map<Long, Map<String, Object>> points) {
        if (points == null) {
            return 0;
        }
        List<Map<String, Object>> sorted = new ArrayList<>(points.values());
        sorted.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("timeStamp")))
                .thenComparingLong(m -> num(m.get("id"), 0)));
        double total = 0;
        for (int i = 1; i < sorted.size(); i++) {
            total += metres(dbl(sorted.get(i - 1).get("latitude"), 0), dbl(sorted.get(i - 1).get("longitude"), 0),
                    dbl(sorted.get(i).get("latitude"), 0), dbl(sorted.get(i).get("longitude"), 0));
        }
        return total;
    }

    /** The user's computed results, latest first; each also carries overSpeedingPenalty. */
    private List<Object> results(String email) {
        return participations.values().stream().filter(p -> email.equals(p.get("email")) && p.get("result") != null)
                .map(p -> new LinkedHashMap<>(obj(p.get("result"))))
                .sorted(Comparator.comparing((Map<String, Object> r) -> str(r.get("endTime"))).reversed())
                .peek(r -> r.put("overSpeedingPenalty", r.get("overSpeedPenalty"))).collect(Collectors.toList());
    }

    private Reply review(String email, Map<String, Object> body) {
        failIf(!events.containsKey(str(body.get("eventUID"))), "Event not found");
        long rating = num(body.get("rating"), 0);
        failIf(rating < 1 || rating > 5, "Please give a rating from 1 to 5");
        reviews.add(map("user", email, "eventUID", body.get("eventUID"), "participantUID", body.get("participantUID"),
                "rating", rating, "review", body.get("review"), "time", now()));
        return ok();
    }

    // ---------------------------------------------------------------- maps web service

    /** Straight-line distance between the two points, and its duration at assumedSpeedKmh. */
    private Reply distanceMatrix(Map<String, String> query) {
        // The Distance Matrix service also rejects a key it does not accept. Here any key that is
        // not blank passes.
        if (blank(query.get("key"))) {
            return json(200, map("status", "REQUEST_DENIED", "error_message", "You must use an API key.", "rows", new ArrayList<>()));
        }
        // The service takes several origins and destinations separated by '|', as well as
        // addresses and place IDs. Here each must be one "lat,lng" pair, or the reply is
        // INVALID_REQUEST.
        double[] from = latLng(query.get("origins"));
        double[] to = latLng(query.get("destinations"));
        if (from == null || to == null) {
            return json(200, map("status", "INVALID_REQUEST", "rows", new ArrayList<>()));
        }
        // The service measures the route along roads and times it for the travel mode. Here the
        // distance is a straight line and the time assumes assumedSpeedKmh, or 40 km/h when that
        // setting is unset. For example, 10 km at 40 km/h is 10000 / 11.11 = 900 s, shown as "15
        // mins".
        long metres = Math.round(metres(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(metres / (dbl(settings.get("assumedSpeedKmh"), 40) / 3.6));
        String distanceText;
        if ("imperial".equals(query.get("units"))) {
            double miles = metres / 1609.344;
            distanceText = miles < 0.1 ? Math.round(metres * 3.28084) + " ft" : String.format(Locale.ROOT, "%.1f mi", miles);
        } else {
            distanceText = metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
        }
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String durationText = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + minutes % 60 + " mins";
        Map<String, Object> element = map("distance", map("text", distanceText, "value", metres),
                "duration", map("text", durationText, "value", seconds), "status", "OK");
        // The service fills origin_addresses and destination_addresses with the addresses it finds
        // for the given points. Here they repeat the query strings as given.
        return json(200, map("destination_addresses", List.of(query.get("destinations")),
                "origin_addresses", List.of(query.get("origins")),
                "rows", List.of(map("elements", List.of(element))), "status", "OK"));
    }

    private static double[] latLng(String s) {
        try {
            String[] parts = s.split(",");
            double[] ll = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return Math.abs(ll[0]) <= 90 && Math.abs(ll[1]) <= 180 ? ll : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---------------------------------------------------------------- test control (not part of the app's backend)

    private Reply control(Request q) {
        Map<String, Object> body = q.body().trim().isEmpty() ? new LinkedHashMap<>() : obj(Json.parse(q.body()));
        switch (q.path()) {
            case "/standin/reset":
                try {
                    load();
                } catch (IOException e) {
                    throw new Refusal(500, "Cannot read the seed: " + e, false);
                }
                return ok();
            case "/standin/settings":
                settings.putAll(body);
                return json(200, settings);
            case "/standin/event":
                events.get(str(body.remove("UID"))).putAll(body);
                return ok();
            case "/standin/fail":
                failures.put(str(body.get("path")), map("times", num(body.get("times"), 1),
                        "code", num(body.get("code"), 503), "message", body.getOrDefault("message", "Service unavailable")));
                return ok();
            case "/standin/state":
                return json(200, map("settings", settings, "users", users, "tokens", tokens, "devices", devices, "crews", crews,
                        "participations", participations, "raceData", raceData, "locations", locations,
                        "messages", messages, "reviews", reviews));
            default:
                throw new Refusal(404, "Not found: " + q.path(), false);
        }
    }

    /** A failure a test asked for (/standin/fail): code 200 gives {"status":false,"message"}. */
    private Reply injectedFailure(String path) {
        for (Map.Entry<String, Map<String, Object>> rule : failures.entrySet()) {
            Map<String, Object> f = rule.getValue();
            if (path.startsWith(rule.getKey()) && num(f.get("times"), 0) > 0) {
                f.put("times", num(f.get("times"), 0) - 1);
                int code = (int) num(f.get("code"), 503);
                return json(code, code == 200 ? map("status", false, "message", f.get("message")) : map("message", f.get("message")));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static Reply json(int code, Object value) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok() {
        return json(200, map("status", true));
    }

    /** Refuses with the boolean reply {"status":false,"message"}. */
    private static void failIf(boolean condition, String message) {
        if (condition) {
            throw new Refusal(200, message, true);
        }
    }

    /** Refuses with the HTTP code and {"message"} (code 200 where the app reads the message itself). */
    private static void refuseIf(boolean condition, int code, String message) {
        if (condition) {
            throw new Refusal(code, message, false);
        }
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static LocalDateTime time(Object stamp) {
        String s = blank(str(stamp)) ? "" : str(stamp).trim();
        try {
            return s.isEmpty() ? null : LocalDateTime.parse(s, s.length() == 16 ? STAMP_MINUTES : STAMP);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        throw new IllegalArgumentException("A JSON object was expected");
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    /** Text of a JSON value; whole numbers without a fraction ("1", not "1.0"). */
    static String str(Object o) {
        if (o instanceof Number && ((Number) o).doubleValue() == Math.rint(((Number) o).doubleValue())) {
            return String.valueOf(((Number) o).longValue());
        }
        return o == null ? null : o.toString();
    }

    static long num(Object o, long fallback) {
        if (o instanceof Number) {
            return Math.round(((Number) o).doubleValue());
        }
        try {
            return o == null ? fallback : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double dbl(Object o, double fallback) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return o == null ? fallback : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
