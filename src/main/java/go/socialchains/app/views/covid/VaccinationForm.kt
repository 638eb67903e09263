/*
 * Holds vaccination form fields as mutable nullable properties, all defaulting to null, so a form
 * can start empty.
 */
package go.socialchains.app.views.covid

data class VaccinationForm(
    var email: String? =null,
    var full_name: String? =null,
    var vaccine_name: String? =null,
    var vaccine_dose: String? =null,
    var address: String? =null,
    var attachments: String? =null,
    var vaccine_registration: Boolean? =null,
)
