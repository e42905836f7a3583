/*
 * Turns values that Room cannot store directly into column values and back. Date and Calendar
 * become epoch milliseconds, three enums become their constant names, and model objects and lists
 * become JSON text through one shared Gson. Room picks these methods by matching parameter and
 * return types, so each writing method is paired with a reading method for the same type. Most
 * JSON readers follow one pattern: empty text gives null, and otherwise a TypeToken gives Gson the
 * full generic type. Writers pass their input straight to Gson, so a null value is stored as the
 * text null.
 */
package at.fenvaria.eventbert.database

import androidx.room.TypeConverter
import at.fenvaria.eventbert.data.Answer
import at.fenvaria.eventbert.data.Challenge
import at.fenvaria.eventbert.data.Choice
import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.CustomField
import at.fenvaria.eventbert.data.EstimationAnswer
import at.fenvaria.eventbert.data.EventApp
import at.fenvaria.eventbert.data.FilterExpression
import at.fenvaria.eventbert.data.Hint
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.SearchableCustomField
import at.fenvaria.eventbert.data.SearchableCustomFieldType
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import at.fenvaria.eventbert.data.calendar.CalendarEvent
import at.fenvaria.eventbert.util.notification.NotificationType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.Date

class Converters{
    @TypeConverter
    fun dateFromTimeStamp(value: Long): Date{
        // The value is milliseconds since the epoch, and dateToTimestamp reverses it exactly, so a
        // Date round-trips with millisecond precision.
        return Date(value)
    }
    @TypeConverter
    fun dateToTimestamp(date: Date): Long{
        return date.time
    }

    @TypeConverter
    fun calendarFromTimestamp(value: Long): Calendar{
        // Only the instant is restored. The Calendar takes the default time zone and locale from
        // getInstance, so a Calendar saved in another zone comes back as the same instant shown in
        // local fields.
        return Calendar.getInstance().apply { time = Date(value) }
    }

    @TypeConverter
    fun calendarToTimestamp(calendar: Calendar): Long{
        return calendar.timeInMillis
    }

    @TypeConverter
    fun contentListFromString(data: String): ArrayList<ContentObject>? {
        // Empty text marks an absent list. A null list written by contentListToString is stored as
        // the four characters null, which Gson also reads back as null, so both forms give null.
        if(data.isEmpty()){
            return null
        }
        // The anonymous TypeToken subclass keeps the generic argument at runtime; without it, Gson
        // would fill the list with generic maps instead of ContentObject instances.
        val itemListType = object: TypeToken<ArrayList<ContentObject>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun contentListToString(contentList: ArrayList<ContentObject>?): String{
        return gson.toJson(contentList)
    }

    @TypeConverter
    fun blogIdListFromString(data: String): ArrayList<Long>? {
        if(data.isEmpty()){
            return null
        }
        val itemListType = object: TypeToken<ArrayList<Long>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun blogIdListToString(blogIdList: ArrayList<Long>?): String{
        return gson.toJson(blogIdList)
    }

    /**
     * Unlike the two readers above, this one also accepts a SQL NULL column, because data is
     * nullable.
     */
    @TypeConverter
    fun roomStringToList(data: String?): ArrayList<AgendaItemRoom>?{
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<ArrayList<AgendaItemRoom>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun roomListToString(roomList: ArrayList<AgendaItemRoom>?): String?{
        return gson.toJson(roomList)
    }

    /**
     * There are two Challenge converter pairs because Room matches on the declared field type,
     * ArrayList or List. Both pairs write the same JSON array, so text written by one pair can be
     * read by the other.
     */
    @TypeConverter
    fun challengeStringToArrayList(data: String?): ArrayList<Challenge>?{
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<ArrayList<Challenge>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun challengeArrayListToString(challengeList: ArrayList<Challenge>?): String?{
        return gson.toJson(challengeList)
    }

    @TypeConverter
    fun challengeStringToList(data: String?): List<Challenge>?{
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<List<Challenge>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun challengeListToString(challengeList: List<Challenge>?): String?{
        return gson.toJson(challengeList)
    }

    @TypeConverter
    fun choiceStringToList(data: String?): List<Choice>? {
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<List<Choice>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun choiceListToString(choiceList: List<Choice>?): String?{
        return gson.toJson(choiceList)
    }

    @TypeConverter
    fun answerStringToList(data: String?): List<Answer>? {
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<List<Answer>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun answerListToString(answerList: List<Answer>?): String?{
        return gson.toJson(answerList)
    }

    @TypeConverter
    fun estimationAnswerStringToList(data: String?): List<EstimationAnswer>? {
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<List<EstimationAnswer>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun estimationAnswerListToString(estimationAnswerList: List<EstimationAnswer>?): String?{
        return gson.toJson(estimationAnswerList)
    }

    @TypeConverter
    fun hintsStringToList(data: String?): List<Hint>? {
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<List<Hint>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun hintsListToString(hintsList: List<Hint>?): String?{
        return gson.toJson(hintsList)
    }

    @TypeConverter
    fun stringArrayListToString(list: ArrayList<String>): String{
        return gson.toJson(list)
    }

    /**
     * This reader has no empty check and takes a non-null parameter, so it relies on the column
     * holding JSON array text such as ["a","b"].
     */
    @TypeConverter
    fun stringToStringArrayList(string: String): ArrayList<String>{
        val itemListType = object: TypeToken<ArrayList<String>>(){}.type
        return gson.fromJson(string, itemListType)
    }

    @TypeConverter
    fun stringToQuizList(data: String?): ArrayList<Quiz>?{
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<ArrayList<Quiz>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun quizListToString(list: ArrayList<Quiz>?): String?{
        return gson.toJson(list)
    }

    @TypeConverter
    fun quizToString(quiz: Quiz?): String?{
        return gson.toJson(quiz)
    }

    @TypeConverter
    fun stringToQuiz(data: String?): Quiz?{
        if(data.isNullOrEmpty()){
            return null
        }
        // This parses one Quiz object, not an array, so the column must hold a JSON object such as
        // quizToString writes.
        val itemListType = object: TypeToken<Quiz>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun collectionListToString(list: ArrayList<Collection>?): String?{
        return gson.toJson(list)
    }

    @TypeConverter
    fun stringToCollectionList(data: String?): ArrayList<Collection>?{
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<ArrayList<Collection>>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun calendarEventToString(list: ArrayList<CalendarEvent>?): String{
        return gson.toJson(list)
    }

    @TypeConverter
    fun stringToCalendarEvent(data: String): ArrayList<CalendarEvent>?{
        if(data.isEmpty()){
            return null
        }
        val itemListType = object : TypeToken<ArrayList<CalendarEvent>>(){}.type
        return gson.fromJson(data, itemListType)
    }
    @TypeConverter
    fun eventAppToString(eventApp: EventApp?): String?{
        return gson.toJson(eventApp)
    }

    @TypeConverter
    fun stringToEventApp(data: String?): EventApp?{
        if(data.isNullOrEmpty()){
            return null
        }
        val itemListType = object: TypeToken<EventApp>(){}.type
        return gson.fromJson(data, itemListType)
    }

    @TypeConverter
    fun enumToString(value: NotificationType): String {
        // The constant name is stored, not the ordinal, so reordering NotificationType constants
        // leaves saved rows readable.
        return value.name
    }

    @TypeConverter
    fun stringToEnum(string: String): NotificationType {
        // enumValueOf throws IllegalArgumentException when the stored name matches no
        // NotificationType constant, so renaming or removing a constant breaks reading rows saved
        // under the old name.
        return enumValueOf(string)
    }

    @TypeConverter
    fun customFieldTypeToString(value: SearchableCustomFieldType): String{
        return value.name
    }

    @TypeConverter
    fun stringToCustomFieldType(string: String): SearchableCustomFieldType{
        // This uses the same name-based mapping as NotificationType; a name with no matching
        // constant throws here too.
        return enumValueOf(string)
    }

    @TypeConverter
    fun filterExpressionToString(value: FilterExpression): String{
        return value.name
    }

    @TypeConverter
    fun stringToFilterExpression(string: String): FilterExpression{
        // A FilterExpression is read back by constant name, so the stored text must equal a
        // current constant name exactly, including case.
        return enumValueOf(string)
    }

    @TypeConverter
    fun searchableCustomFieldsToString(list: ArrayList<SearchableCustomField>?): String {
        return gson.toJson(list)
    }
    @TypeConverter
    fun stringToSearchableCustomFields(string: String): ArrayList<SearchableCustomField>? {
        // An empty column gives null; JSON text such as [] gives an empty list instead.
        if (string.isEmpty()) return null

        val itemListType = object: TypeToken<ArrayList<SearchableCustomField>>(){}.type
        return gson.fromJson(string, itemListType)
    }
    @TypeConverter
    fun customFieldsToString(list: ArrayList<CustomField>): String {
        return gson.toJson(list)
    }

    @TypeConverter
    fun stringToCustomFields(string: String): ArrayList<CustomField>? {
        if(string.isEmpty()) return null

        val itemListType = object: TypeToken<ArrayList<CustomField>>(){}.type
        return gson.fromJson(string, itemListType)
    }
    companion object{
        /**
         * One Gson with default settings serves every converter in this class. By default it
         * leaves out null fields when writing objects, so those fields are absent from the stored
         * JSON.
         */
        val gson = Gson()
    }
}
