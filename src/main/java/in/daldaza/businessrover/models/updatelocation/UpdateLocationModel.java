package in.daldaza.businessrover.models.updatelocation;

/**
 * Reply type of APIService.updateLocation. Nothing calls that endpoint or reads a member of
 * this class, so it declares none.
 */
@SuppressWarnings("unused")
public class UpdateLocationModel {
}
