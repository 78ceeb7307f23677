/*
 * Plain JUnit tests, without Robolectric, that hand RestClientUtil.getResponse a response class
 * and an XML string, then check the fields of the object it returns. One test instead passes a
 * Jackson node to getJsonResponse. They cover channel and radio lists, account info, login, a
 * stream address, notifications, EPG, and an error document that must come back as ErrorResponse
 * whatever class was asked for.
 */
package com.vellatro.kugotv.data.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Message;
import com.vellatro.kugotv.data.models.Package;
import com.vellatro.kugotv.data.models.Region;
import com.vellatro.kugotv.data.models.RequestError;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

/** RestClientUtil reads each middleware document into its response class. */
public class RestClientUtilTest {

    @Test
    public void channelAndRadioLists() {
        ChannelListResponse channels = (ChannelListResponse) RestClientUtil.getResponse(ChannelListResponse.class,
                "<response><groups><item><id>10</id><name>Sport</name><channels><item><id>101</id><name>Channel 1</name>"
                + "<icon>http://ott.provider.example/101.png</icon><url>http://ott.provider.example/channels/get_url?cid=101</url>"
                + "<xmltv_id>ch1</xmltv_id><has_epg>true</has_epg><is_video>true</is_video><has_hls>false</has_hls>"
                + "<max_delay>60</max_delay><position>1</position></item></channels><group_type>1</group_type>"
                + "<color>c8212b</color></item></groups></response>");
        Group group = channels.getGroups().get(0);
        // group_type 1 reads as the ADULT group type.
        assertEquals(Group.GroupType.ADULT, group.getType());
        Channel channel = group.getChannels().get(0);
        assertEquals(101, channel.getId());
        // has_epg maps to isEpgProvided and max_delay to an int.
        assertTrue(channel.isEpgProvided());
        assertEquals(60, channel.getMaxDelay());

        RadioListResponse radios = (RadioListResponse) RestClientUtil.getResponse(RadioListResponse.class,
                "<response><groups><item><id>5</id><name>Pop</name><channels><item><id>7</id><name>Radio 7</name>"
                + "<url>http://ott.provider.example/radio/7</url><icon>http://ott.provider.example/7.png</icon>"
                + "</item></channels></item></groups></response>");
        // Radio groups use the same channels element as TV groups but expose the entries through
        // getRadios.
        assertEquals("Radio 7", radios.getGroups().get(0).getRadios().get(0).getName());
    }

    @Test
    public void accountInfoWithPackagesAndPayment() throws Exception {
        AccountInfoResponse info = (AccountInfoResponse) RestClientUtil.getResponse(AccountInfoResponse.class,
                "<info><expire>31.12.2030</expire><price>--</price><package>Basic</package><account>user1</account>"
                + "<remain>30</remain><region>0</region><packages><package><name>Basic</name><price>9.99</price>"
                + "<expire>31.12.2030</expire></package></packages><payment><owner>Owner</owner>"
                + "<iban>AL00</iban></payment></info>");
        // Region 0 reads as EUROPE, and a price of "--" reads as null instead of a string.
        assertEquals(Region.EUROPE, info.getRegion());
        assertNull(info.getPrice());
        Package basic = info.getPackages().get(0);
        assertEquals("Basic", basic.getName());
        assertEquals("9.99", basic.getPrice());
        // Package expiry is parsed as dd.MM.yyyy; both sides use the default time zone, so the
        // Dates compare equal.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse("31.12.2030"), basic.getExpire());
        assertEquals("Owner", info.getPayment().getOwner());
        assertEquals("AL00", info.getPayment().getIban());
        // The bank element is absent from payment, so it stays null.
        assertNull(info.getPayment().getBank());
    }

    @Test
    public void loginAndPlayableUrl() {
        LoginResponse login = (LoginResponse) RestClientUtil.getResponse(LoginResponse.class,
                "<response><sid>abc</sid><sid_name>SID</sid_name><account><login>user1</login>"
                + "<package_expire>1924905600000</package_expire></account><servertime>1700000000</servertime></response>");
        assertEquals("abc", login.getSid());
        assertEquals("SID", login.getSidName());
        // servertime is read as a long count of seconds.
        assertEquals(1700000000L, login.getServerTime());

        PlayableUrlResponse url = (PlayableUrlResponse) RestClientUtil.getResponse(PlayableUrlResponse.class,
                "<response><url>http://ott.provider.example/live/101.m3u8?token=t</url><servertime>1</servertime></response>");
        assertEquals("http://ott.provider.example/live/101.m3u8?token=t", url.getStreamUrl());
    }

    @Test
    public void notifications() {
        NotificationResponse messages = (NotificationResponse) RestClientUtil.getResponse(NotificationResponse.class,
                "<response><messages><message><id>3</id><title>Hello</title><image>http://ott.provider.example/ad.jpg</image>"
                + "<items><item>line 1</item></items><type>5</type><interactive>true</interactive></message></messages>"
                + "<servertime>1700003600</servertime></response>");
        Message message = messages.getMessages().get(0);
        // Type 5 is compared through valueOf, the same lookup from number to message type.
        assertEquals(Message.MessageType.valueOf(5), message.getType());
        assertEquals("line 1", message.getInboxItems().get(0));
        assertEquals(1700003600L, messages.getServerTime());

        NotificationResponse none = (NotificationResponse) RestClientUtil.getResponse(NotificationResponse.class,
                "<response><messages/><servertime>1700003601</servertime></response>");
        // An empty messages element gives an empty list, not null.
        assertTrue(none.getMessages().isEmpty());
    }

    @Test
    public void errorDocumentReadsAsErrorResponse() {
        String error = "<response><error><message>Session expired</message><code>6</code></error>"
                + "<servertime>1700000000</servertime></response>";
        // ErrorResponse itself is in the list. Every class must yield an ErrorResponse, or the
        // cast below throws.
        for (Class<? extends ResponseBase> cls : new Class[] {LoginResponse.class, PlayableUrlResponse.class,
                NotificationResponse.class, ChannelListResponse.class, AccountInfoResponse.class, ErrorResponse.class}) {
            ErrorResponse response = (ErrorResponse) RestClientUtil.getResponse(cls, error);
            // Code 6 reads as SESSION_EXPIRED, with the message and servertime kept.
            assertEquals(RequestError.ErrorCode.SESSION_EXPIRED, response.getError().getCode());
            assertEquals("Session expired", response.getError().getMessage());
            assertEquals(1700000000L, response.getServerTime());
        }
    }

    @Test
    public void epgThroughJsonNode() throws Exception {
        String json = "{\"101\": {\"synced\": 1700000000, \"channel\": \"ch1\", \"programme\": ["
                + "{\"title\": \"News\", \"description\": \"Today\", \"image\": \"http://ott.provider.example/p.jpg\","
                + " \"start\": 1700000000000, \"stop\": 1700001800000, \"lang\": \"en\"}]}}";
        // Only the node for channel "101" is passed in, so the response reads the channel's own
        // fields.
        EpgResponse epg = (EpgResponse) RestClientUtil.getJsonResponse(EpgResponse.class,
                new ObjectMapper().readTree(json).get("101"));
        EpgProgramme programme = epg.getProgramme().get(0);
        assertEquals("News", programme.getTitle());
        assertEquals("Today", programme.getDescription());
        assertEquals("http://ott.provider.example/p.jpg", programme.getImageUrl());
        // start and stop are epoch milliseconds and come through unchanged as the Dates' times.
        assertEquals(1700000000000L, programme.getStartTime().getTime());
        assertEquals(1700001800000L, programme.getEndTime().getTime());
    }
}
